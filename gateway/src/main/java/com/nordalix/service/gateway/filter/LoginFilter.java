/*
 * A Zuul post filter, order 15, that runs on every response but acts only when the request URI is
 * one of the configured login URIs. It reads the routed response body, sets it back as the
 * response body, and parses it with fastjson as a Result wrapping a Token. When the Result holds a
 * token, the whole token is serialized with fastjson, encrypted with JwtEncrypter and set as the
 * response "token" header. This is the header name AccessTokenFilter reads and decrypts on
 * requests.
 */
package com.nordalix.service.gateway.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;
import com.nordalix.service.auth.model.Token;
import com.nordalix.service.common.core.Result;
import com.nordalix.service.common.util.JwtEncrypter;
import com.nordalix.service.gateway.service.TokenService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StreamUtils;

/**
 * 登录成功后返回token给用户
 */
public class LoginFilter extends ZuulFilter {
    @Autowired
    private TokenService tokenService;
    /**
     * Same comma split and exact URI matching as the un-check list in AccessTokenFilter.
     */
    @Value("#{'${sxun.auth.service.login-uri}'.split(',')}")
    private List<String> loginUri;


    @Override
    public String filterType() {
        return "post";
    }

    @Override
    public int filterOrder() {
        return 15;
    }

    @Override
    public boolean shouldFilter() {
        return true;
    }

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        HttpServletResponse response = ctx.getResponse();
        String uri = request.getRequestURI();

        JwtEncrypter jwtEncrypter = JwtEncrypter.getInstance();
        if (null != uri && loginUri.contains(uri)) {
            // Once routed, the body is in the response data stream; it is read from there and set
            // back as the response body, so that the client still receives it.
            final String body;
            try {
                // Reading drains the stream, which is why the body must be set again on the next
                // line.
                body = StreamUtils.copyToString(ctx.getResponseDataStream(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A read failure is rethrown unchecked, so the filter stops instead of going on
                // with no body.
                throw new UncheckedIOException(e);
            }
            ctx.setResponseBody(body);
            // The anonymous TypeReference keeps the generic type, so data is parsed as a Token
            // rather than a plain JSON object.
            Result<Token> tokenResult = JSON.parseObject(body, new TypeReference<Result<Token>>() {
            }.getType());
            Token token = null != tokenResult ? tokenResult.getData() : null;
            // An empty body or a Result without data, such as a failed login, leaves the response
            // unchanged.
            if (null != token) {
                String tokenString = JSON.toJSONString(token);
                String tokenInfo = jwtEncrypter.encrypt(tokenString);
                response.setHeader("token", tokenInfo);
                ctx.setResponse(response);
            }
            return null;
        }
        return null;
    }
}

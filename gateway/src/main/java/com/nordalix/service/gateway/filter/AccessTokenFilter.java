/*
 * A Zuul pre filter that authenticates each request whose URI is not in the configured un-check
 * list. It decrypts the "token" header with JwtEncrypter, parses it into a Token with fastjson,
 * and passes its value to TokenService.checkToken, which also extends the token's expiry. On
 * success the request is forwarded with the full refreshed token, encrypted, in an auth_info
 * header. The client gets back a smaller encrypted token in the response "token" header. A missing
 * header, a null check result or any exception stops routing with a 401.
 */
package com.nordalix.service.gateway.filter;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;
import com.nordalix.service.auth.model.Token;
import com.nordalix.service.common.core.ServiceException;
import com.nordalix.service.common.util.JwtEncrypter;
import com.nordalix.service.gateway.service.TokenService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;

/**
 * 登陆验证filter
 */
public class AccessTokenFilter extends ZuulFilter {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    @Autowired
    private TokenService tokenService;
    /**
     * The property is split on commas only, so "/a, /b" yields " /b" with a leading space, and
     * that entry never matches; shouldFilter compares URIs exactly, with no wildcards.
     */
    @Value("#{'${sxun.auth.service.un-check}'.split(',')}")
    private List<String> unCheck;

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        HttpServletResponse response = ctx.getResponse();
        JwtEncrypter jwtEncrypter = JwtEncrypter.getInstance();
        // 获取 token header值
        String tokenJwt = request.getHeader("token");

        try {
            if (StringUtils.isNotEmpty(tokenJwt)) {
                String tokenJwtDecrypt = jwtEncrypter.decrypt(tokenJwt);

                Token tk = JSON.parseObject(tokenJwtDecrypt, Token.class);

                // 验证token有效性
                Token token = tokenService.checkToken(tk.getTokenValue());
                // checkToken throws for an unknown or expired token, so a returned token has
                // already had its expiration moved forward and saved.
                if (null != token) {
                    // The downstream service receives the refreshed token with all its fields,
                    // encrypted, in the auth_info header. Jackson writes them, as fastjson would
                    // skip the JSONField(serialize = false) ones.
                    String tokenString = OBJECT_MAPPER.writeValueAsString(token);
                    String tokenInfo = jwtEncrypter.encrypt(tokenString);
                    // 转发请求
                    ctx.setSendZuulResponse(true);
                    //设置Request Header
                    ctx.addZuulRequestHeader("auth_info", tokenInfo);
                    // 设置返回前端的token信息
                    Token headToken = new Token();
                    // The client copy carries only the value and the new expiration time, with the
                    // same encryption and header name that this filter decrypts on incoming
                    // requests.
                    headToken.setExpirationTime(token.getExpirationTime())
                            .setTokenValue(token.getTokenValue());
                    String headTokenStr = JSON.toJSONString(headToken);
                    String headTokenJwtStr = jwtEncrypter.encrypt(headTokenStr);
                    response.setHeader("token", headTokenJwtStr);
                    return null;
                }
            }
            // Reached when the header is absent or empty, or checkToken returned null; routing
            // stops and the body is the reason phrase "Unauthorized".
            ctx.setSendZuulResponse(false);
            ctx.setResponseStatusCode(HttpStatus.UNAUTHORIZED.value());
            ctx.setResponseBody(HttpStatus.UNAUTHORIZED.getReasonPhrase());
            return null;
        } catch (ServiceException e) {
            ctx.setSendZuulResponse(false);
            ctx.setResponseStatusCode(HttpStatus.UNAUTHORIZED.value());
            ctx.setResponseBody(e.getMessage());
            ctx.getResponse().setContentType("text/html;charset=UTF-8");
            return null;
        } catch (Exception e) {
            ctx.setSendZuulResponse(false);
            ctx.setResponseStatusCode(HttpStatus.UNAUTHORIZED.value());
            ctx.setResponseBody(e.getMessage());
            ctx.getResponse().setContentType("text/html;charset=UTF-8");
            return null;
        }
    }


    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        String uri = request.getRequestURI();
        // Only URIs listed in unCheck, such as login paths, bypass the check; every other request
        // runs the filter.
        return !unCheck.contains(uri);
    }

    @Override
    public int filterOrder() {
        // Zuul runs lower orders first within the pre phase.
        return 10;
    }

    @Override
    public String filterType() {
        return "pre";
    }
}

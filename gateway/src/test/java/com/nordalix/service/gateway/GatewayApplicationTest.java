/*
 * Tests the gateway's two filters directly, without HTTP. context() builds a Zuul RequestContext
 * around a mock request and response and makes it current for this thread; each test then calls
 * shouldFilter or run and inspects that context. Token rows are inserted into the in-memory H2
 * table through JdbcTemplate, and token header values are made with jwt.encrypt and read back with
 * jwt.decrypt as Token JSON.
 */
package com.nordalix.service.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.netflix.zuul.context.RequestContext;
import com.nordalix.service.auth.model.Token;
import com.nordalix.service.common.core.Result;
import com.nordalix.service.common.util.JwtEncrypter;
import com.nordalix.service.gateway.filter.AccessTokenFilter;
import com.nordalix.service.gateway.filter.LoginFilter;

import io.jsonwebtoken.Jwts;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:gateway;MODE=MySQL", "spring.datasource.initialization-mode=always"})
class GatewayApplicationTest {
    private final JwtEncrypter jwt = JwtEncrypter.getInstance();
    @Autowired
    private LoginFilter loginFilter;
    @Autowired
    private AccessTokenFilter accessTokenFilter;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void loginSetsTokenHeader() {
        // A success body shaped like the one the auth service returns after a login.
        String body = JSON.toJSONString(Result.success(new Token().setTokenValue("t1").setRefreshTokenValue("r1").setTokenId(1)));
        RequestContext ctx = context("/auth/login", null);
        ctx.setResponseDataStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        loginFilter.run();
        // The response body passes through unchanged, and a token header is added whose decoded
        // Token carries the refresh value.
        assertEquals(body, ctx.getResponseBody());
        Token token = JSON.parseObject(jwt.decrypt(ctx.getResponse().getHeader("token")), Token.class);
        assertEquals("r1", token.getRefreshTokenValue());
        // signed with the key that the pom sets in SXUN_JWT_KEY
        Jwts.parser().setSigningKey(Base64.getDecoder().decode(System.getenv("SXUN_JWT_KEY"))).parseClaimsJws(ctx.getResponse().getHeader("token"));

        // A failure result passes through untouched and gets no token header.
        body = JSON.toJSONString(Result.failure("密码错误"));
        ctx = context("/auth/loginBySms", null);
        ctx.setResponseDataStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        loginFilter.run();
        assertEquals(body, ctx.getResponseBody());
        assertNull(ctx.getResponse().getHeader("token"));

        // With no response stream at all, the filter also adds no header.
        ctx = context("/auth/login", null);
        loginFilter.run();
        assertNull(ctx.getResponse().getHeader("token"));
    }

    @Test
    void validTokenPassesAndSlides() {
        // Expires a minute from now, so the token is still valid.
        insertToken("valid", System.currentTimeMillis() + 60_000);
        RequestContext ctx = context("/auth/checkToken/valid", "valid");
        assertTrue(accessTokenFilter.shouldFilter());
        accessTokenFilter.run();
        // The request is let through and gets an auth_info header whose decoded Token has the
        // account from the database filled in.
        assertTrue(ctx.sendZuulResponse());
        Token authInfo = JSON.parseObject(jwt.decrypt(ctx.getZuulRequestHeaders().get("auth_info")), Token.class);
        assertEquals("valid", authInfo.getTokenValue());
        assertEquals("admin", authInfo.getAccount());
        // The response also carries a fresh token header for the same token value.
        Token header = JSON.parseObject(jwt.decrypt(ctx.getResponse().getHeader("token")), Token.class);
        assertEquals("valid", header.getTokenValue());
        Timestamp expiration = jdbc.queryForObject("SELECT expiration_time FROM token WHERE token_value = 'valid'", Timestamp.class);
        // The stored expiry has been pushed to about 30 minutes, or 1,800,000 ms, from now, and
        // the header reports the same time within 1 s.
        assertEquals(System.currentTimeMillis() + 30 * 60_000, expiration.getTime(), 5_000);
        assertEquals(header.getExpirationTime().getTime(), expiration.getTime(), 1_000);
    }

    @Test
    void rejectedTokens() {
        // Expired one second ago, so it is rejected with the expired message rather than the
        // not-found one.
        insertToken("expired", System.currentTimeMillis() - 1_000);
        assertRejected("expired", "Token已过期");
        assertRejected("unknown", "Token不存在");
        // With no token header at all, the body is Unauthorized.
        assertRejected(null, "Unauthorized");
    }

    @Test
    void unCheckUrisPass() {
        for (String uri : new String[] {"/auth/getImgVerifyCode", "/auth/getSmsVerifyCode", "/auth/login", "/auth/loginBySms"}) {
            context(uri, null);
            // The four verify-code and login paths are exempt from the token check.
            assertFalse(accessTokenFilter.shouldFilter(), uri);
        }
    }

    private void assertRejected(String tokenValue, String message) {
        RequestContext ctx = context("/auth/checkToken/x", tokenValue);
        accessTokenFilter.run();
        // A rejected request is not forwarded and answers 401 with the message as its body.
        assertFalse(ctx.sendZuulResponse());
        assertEquals(401, ctx.getResponseStatusCode());
        assertEquals(message, ctx.getResponseBody());
    }

    private void insertToken(String tokenValue, long expiration) {
        // Every row gets account admin, state 0, a refresh value of r- plus the token value, and
        // an epoch refresh time.
        jdbc.update("INSERT INTO token (token_value, refresh_token_value, account, state, refresh_time, expiration_time) VALUES (?, ?, 'admin', 0, ?, ?)",
                tokenValue, "r-" + tokenValue, new Timestamp(0), new Timestamp(expiration));
    }

    private RequestContext context(String uri, String tokenValue) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        // The token header is set only when a value is given, which lets rejectedTokens test a
        // missing header.
        if (null != tokenValue) {
            request.addHeader("token", jwt.encrypt(JSON.toJSONString(new Token().setTokenValue(tokenValue))));
        }
        RequestContext ctx = new RequestContext();
        ctx.setRequest(request);
        ctx.setResponse(new MockHttpServletResponse());
        // Any code on this thread that calls RequestContext.getCurrentContext() now sees this
        // context.
        RequestContext.testSetCurrentContext(ctx);
        return ctx;
    }
}

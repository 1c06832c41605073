/*
 * Runs the whole auth application against an in-memory H2 database in MySQL mode and drives its
 * endpoints through MockMvc, parsing each JSON reply with fastjson. Before every test the user
 * table is reset to a single admin user whose stored password is the MD5 of 123456. Code values
 * are left out of the JSON, so codeValue reads them from the service's private code map, and it
 * must run before a login removes the code. SMS sending is caught by a mock server bound to the
 * shared RestTemplate.
 */
package com.nordalix.service.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nordalix.service.auth.model.VerifyCode;
import com.nordalix.service.auth.service.AuthService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.util.DigestUtils;
import org.springframework.web.client.RestTemplate;

@AutoConfigureMockMvc
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:auth;MODE=MySQL")
class AuthApplicationTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private AuthService authService;
    @Autowired
    private RestTemplate restTemplate;

    @BeforeEach
    void user() {
        jdbc.update("DELETE FROM sys_user");
        jdbc.update("INSERT INTO sys_user (username, mobile, email, password) VALUES ('admin', '13800000000', 'admin@example.com', ?)",
                DigestUtils.md5DigestAsHex("123456".getBytes()));
    }

    @Test
    void imageCodeAndPasswordLogin() throws Exception {
        JSONObject code = call(post("/getImgVerifyCode")).getJSONObject("data");
        assertEquals(keys("id", "codeImg", "expireTime", "ttl"), code.keySet());
        // The expiry should be 300 seconds, or 300,000 ms, after now, within 2 s to allow for the
        // request time.
        assertEquals(300_000, code.getLongValue("expireTime") - System.currentTimeMillis(), 2000);
        String id = code.getString("id");
        // Lowercased to show that the code match ignores case.
        String value = codeValue(id).toLowerCase();
        JSONObject token = call(login("13800000000", "123456", id, value)).getJSONObject("data");
        assertEquals(keys("tokenValue", "refreshTokenValue", "expirationTime"), token.keySet());
        // The login used the mobile, yet the token's account is the username; the IP comes from
        // the X-Forwarded-For header that login() sets, the login type is 1 and the new token's
        // state is 0.
        assertEquals("admin 10.0.0.9 1 0", jdbc.queryForObject("SELECT CONCAT_WS(' ', account, client_ip, login_type, state) FROM token WHERE token_value = ?",
                String.class, token.getString("tokenValue")));
        // The same id and value fail as not found the second time, because the first login removed
        // the code.
        assertEquals("验证码不存在", call(login("13800000000", "123456", id, value)).getString("message"));
    }

    @Test
    void passwordLoginErrors() throws Exception {
        // No code character is a dash, so ---- always fails, and the code check runs before any
        // account check.
        assertEquals("验证码错误", call(login("admin", "123456", newCode(), "----")).getString("message"));
        String id = newCode();
        // The @ routes this through the email lookup; the code is right but the password is wrong.
        assertEquals("密码错误", call(login("admin@example.com", "654321", id, codeValue(id))).getString("message"));
        id = newCode();
        JSONObject result = call(login("nobody", "123456", id, codeValue(id)));
        // A failure has null data, which is left out of the JSON, so only code and message remain.
        assertEquals(keys("code", "message"), result.keySet());
        assertEquals("账号不存在", result.getString("message"));
    }

    @Test
    void smsLogin() throws Exception {
        // smsCode always issues its code for 13800000000, so a login with any other mobile is
        // refused.
        assertEquals("验证码与手机号码不符", call(smsLogin("13900000000", smsCode())).getString("message"));
        // 32 is the length of a dashless UUID.
        assertEquals(32, call(smsLogin("13800000000", smsCode())).getJSONObject("data").getString("tokenValue").length());
    }

    @Test
    void checkAndRefreshToken() throws Exception {
        String id = newCode();
        JSONObject token = call(login("admin", "123456", id, codeValue(id))).getJSONObject("data");
        String tokenValue = token.getString("tokenValue");
        assertEquals(true, call(get("/checkToken/" + tokenValue)).get("data"));
        assertEquals(false, call(get("/checkToken/unknown")).get("data"));

        // Refreshing retires the old token, so it no longer checks as valid, and links the new row
        // to it through refresh_token_id.
        String refreshed = call(get("/refreshToken/" + token.getString("refreshTokenValue"))).getJSONObject("data").getString("tokenValue");
        assertEquals(false, call(get("/checkToken/" + tokenValue)).get("data"));
        assertEquals(jdbc.queryForObject("SELECT token_id FROM token WHERE token_value = ?", Integer.class, tokenValue),
                jdbc.queryForObject("SELECT refresh_token_id FROM token WHERE token_value = ?", Integer.class, refreshed));
        // A second refresh with the same value finds nothing left to retire and fails.
        assertEquals("RefreshToken不存在", call(get("/refreshToken/" + token.getString("refreshTokenValue"))).getString("message"));

        assertEquals(true, call(get("/checkToken/" + refreshed)).get("data"));
        // Moving the expiry back to the epoch makes the same token check false.
        jdbc.update("UPDATE token SET expiration_time = ? WHERE token_value = ?", new Date(0), refreshed);
        assertEquals(false, call(get("/checkToken/" + refreshed)).get("data"));
    }

    private String smsCode() throws Exception {
        // Binding replaces the RestTemplate's request factory, so the service's post reaches this
        // mock, which copies the form body for the assertions.
        MockRestServiceServer sms = MockRestServiceServer.bindTo(restTemplate).build();
        StringBuilder body = new StringBuilder();
        sms.expect(requestTo("http://localhost:8090/sms"))
                .andExpect(request -> body.append(((MockClientHttpRequest) request).getBodyAsString()))
                .andRespond(withSuccess());
        JSONObject code = call(post("/getSmsVerifyCode").param("mobile", "13800000000")).getJSONObject("data");
        sms.verify();
        assertEquals(keys("id", "mobile", "expireTime", "ttl"), code.keySet());
        String id = code.getString("id");
        // The body is form-encoded with mobile first, and the message must contain the generated
        // code.
        assertTrue(body.toString().startsWith("mobile=13800000000&content=") && body.toString().contains(codeValue(id)), body.toString());
        return id;
    }

    private RequestBuilder smsLogin(String mobile, String id) {
        // codeValue runs while the request is built, before perform, so the code is still in the
        // map.
        return post("/loginBySms").param("mobile", mobile).param("verifyId", id)
                .param("verifyCode", codeValue(id)).param("loginType", "2");
    }

    private RequestBuilder login(String account, String password, String id, String value) {
        // The fixed header makes the stored client IP predictable.
        return post("/login").header("X-Forwarded-For", "10.0.0.9").param("account", account)
                .param("password", password).param("verifyId", id).param("verifyCode", value).param("loginType", "1");
    }

    private String newCode() throws Exception {
        return call(post("/getImgVerifyCode")).getJSONObject("data").getString("id");
    }

    @SuppressWarnings("unchecked")
    private String codeValue(String id) {
        // get returns null for an id that has already been taken, and getValue would then throw.
        VerifyCode code = ((Map<String, VerifyCode>) ReflectionTestUtils.getField(authService, "verifyCodes")).get(id);
        return code.getValue();
    }

    private JSONObject call(RequestBuilder request) throws Exception {
        // Read as UTF-8 so that the Chinese messages compare equal.
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    private static HashSet<String> keys(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }
}

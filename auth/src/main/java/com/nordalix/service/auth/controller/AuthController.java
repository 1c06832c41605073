/*
 * Exposes the auth endpoints declared by AuthControllerItf and hands each call to AuthService,
 * wrapping the return value in a success Result. Result.success is reached only when the service
 * returns normally; a ServiceException skips it, and the exception handler turns it into a failure
 * Result. The two login overloads differ by their parameters: the one with a password goes to
 * login, the one with a mobile goes to loginBySms, and both pass the caller's IP from clientIp.
 */
package com.nordalix.service.auth.controller;

import com.nordalix.service.auth.itf.AuthControllerItf;
import com.nordalix.service.auth.model.Token;
import com.nordalix.service.auth.model.VerifyCode;
import com.nordalix.service.auth.service.AuthService;
import com.nordalix.service.common.core.Result;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AuthController implements AuthControllerItf {
    @Autowired
    private AuthService authService;
    /**
     * Spring injects a proxy bound to the current request, so this singleton reads the headers of
     * whichever request is being served.
     */
    @Autowired
    private HttpServletRequest request;

    @Override
    public Result<VerifyCode> getImgVerifyCode() {
        return Result.success(authService.getImgVerifyCode());
    }

    @Override
    public Result<VerifyCode> getSmsVerifyCode(String mobile) {
        return Result.success(authService.getSmsVerifyCode(mobile));
    }

    @Override
    public Result<Token> login(String account, String password, String verifyId, String verifyCode, Integer loginType) {
        return Result.success(authService.login(account, password, verifyId, verifyCode, loginType, clientIp()));
    }

    @Override
    public Result<Token> login(String mobile, String verifyId, String verifyCode, Integer loginType) {
        return Result.success(authService.loginBySms(mobile, verifyId, verifyCode, loginType, clientIp()));
    }

    @Override
    public Result<Boolean> checkToken(String tokenValue) {
        return Result.success(authService.checkToken(tokenValue));
    }

    @Override
    public Result<Token> refreshToken(String refreshTokenValue) {
        return Result.success(authService.refreshToken(refreshTokenValue));
    }

    /**
     * 网关转发时的客户端IP在X-Forwarded-For中
     */
    private String clientIp() {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        return StringUtils.hasText(forwardedFor) ? forwardedFor : request.getRemoteAddr();
    }
}

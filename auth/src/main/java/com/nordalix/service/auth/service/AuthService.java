/*
 * Each login takes two steps: a verify code is first issued, by image or by SMS, and its id and
 * value must then be passed to a login method, which issues a Token that can later be checked or
 * refreshed.
 */
package com.nordalix.service.auth.service;

import com.nordalix.service.auth.model.Token;
import com.nordalix.service.auth.model.VerifyCode;

/**
 * auth service; a failed login or refresh throws ServiceException
 */
public interface AuthService {

    VerifyCode getImgVerifyCode();

    VerifyCode getSmsVerifyCode(String mobile);

    Token login(String account, String password, String verifyId, String verifyCode, Integer loginType, String clientIp);

    Token loginBySms(String mobile, String verifyId, String verifyCode, Integer loginType, String clientIp);

    boolean checkToken(String tokenValue);

    Token refreshToken(String refreshTokenValue);
}

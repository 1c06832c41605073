/*
 * Declares the login service's HTTP endpoints as a Spring web interface: a controller implementing
 * it takes its request mappings and parameter bindings from these annotations, and the Swagger
 * annotations describe the same form and path parameters in the API docs. A client gets a
 * verification code as an image or by SMS, receives its id in VerifyCode, then logs in with that
 * id and the code it read, getting a Token back inside Result. The token value can later be
 * checked with checkToken, and the refresh token value exchanged through refreshToken.
 */
package com.nordalix.service.auth.itf;

import com.nordalix.service.auth.model.Token;
import com.nordalix.service.auth.model.VerifyCode;
import com.nordalix.service.common.core.Result;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Has no path prefix of its own, so each method's mapping, such as /login, gives its path.
 */
public interface AuthControllerItf {

    /**
     * 获取验证码
     */
    @ApiOperation(value = "获取验证码", notes = "返回图片验证码Base64数据、verifyCode编号")
    @PostMapping("/getImgVerifyCode")
    Result<VerifyCode> getImgVerifyCode();

    /**
     * 短信账号登陆时，发送短信验证码
     * @param mobile 手机号码
     */
    @ApiOperation(value = "获取短信验证码", notes = "返回验证码verify编号")
    @ApiImplicitParam(name = "mobile", value = "手机号码", required = true, dataType = "String", paramType = "form")
    @PostMapping("/getSmsVerifyCode")
    Result<VerifyCode> getSmsVerifyCode(@RequestParam String mobile);

    /**
     * Shares the name login with the SMS variant below; Java tells them apart by parameter count
     * (five here, four there), and Spring tells them apart by path, /login versus /loginBySms.
     */
    @ApiOperation(value = "登录", notes = "登陆接口，通过account判断登陆账号")
    @ApiImplicitParams({
            // account is one string that may hold a mobile number, email or user name, so which
            // kind it is has to be judged from the value; loginType uses the codes listed on
            // Token: 1 web, 2 app, 3 TV.
            @ApiImplicitParam(name = "account", value = "账号（手机号码、邮箱、用户名）", required = true, dataType = "String", paramType = "form"),
            @ApiImplicitParam(name = "password", value = "密码", required = true, dataType = "String", paramType = "form"),
            @ApiImplicitParam(name = "verifyId", value = "验证码编号", required = true, dataType = "String", paramType = "form"),
            @ApiImplicitParam(name = "verifyCode", value = "验证码", required = true, dataType = "String", paramType = "form"),
            @ApiImplicitParam(name = "loginType", value = "登陆类型", required = true, dataType = "int", paramType = "form")
    })
    @PostMapping("/login")
    Result<Token> login(@RequestParam String account,
                        @RequestParam String password,
                        @RequestParam String verifyId,
                        @RequestParam String verifyCode,
                        @RequestParam Integer loginType);

    /**
     * 使用短信验证码登陆
     * @param mobile 手机号码
     * @param verifyId 验证码编号
     * @param verifyCode 验证码
     * @param loginType 登陆类型
     */
    @ApiOperation(value = "登录", notes = "登陆接口，使用短信验证码校验")
    @ApiImplicitParams({
            // Takes no password: the mobile number, with the verifyId and code from
            // getSmsVerifyCode, replaces it.
            @ApiImplicitParam(name = "mobile", value = "手机号码", required = true, dataType = "String", paramType = "form"),
            @ApiImplicitParam(name = "verifyId", value = "验证码编号", required = true, dataType = "String", paramType = "form"),
            @ApiImplicitParam(name = "verifyCode", value = "验证码", required = true, dataType = "String", paramType = "form"),
            @ApiImplicitParam(name = "loginType", value = "登陆类型", required = true, dataType = "Integer", paramType = "form")
    })
    @PostMapping("/loginBySms")
    Result<Token> login(@RequestParam String mobile,
                        @RequestParam String verifyId,
                        @RequestParam String verifyCode,
                        @RequestParam Integer loginType);

    /**
     *  校验Token
     * @param tokenValue token值
     */
    @ApiOperation(value = "验证Token", notes = "验证Token")
    @ApiImplicitParam(name = "tokenValue", value = "Token值", required = true, dataType = "String", paramType = "path")
    @GetMapping("/checkToken/{tokenValue}")
    Result<Boolean> checkToken(@PathVariable String tokenValue);

    /**
     * 刷新Token
     * @param refreshTokenValue 刷新TokenValue
     */
    @ApiOperation(value = "刷新Token", notes = "刷新Token")
    @ApiImplicitParam(name = "refreshTokenValue", value = "刷新Token值", required = true, dataType = "String", paramType = "path")
    @GetMapping("/refreshToken/{refreshTokenValue}")
    Result<Token> refreshToken(@PathVariable String refreshTokenValue);

}

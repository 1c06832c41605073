/*
 * Issues one-time verify codes, logs users in with them and keeps tokens in the database. saveCode
 * stamps each random code with an id and a 300 second expiry and keeps it only in the in-memory
 * verifyCodes map. The image variant renders the code into a Base64 PNG, and the SMS variant posts
 * it to the configured SMS url. Both login methods first call takeCode, which removes the code
 * before checking it, then look up the user and call newToken to insert a token row. refreshToken
 * retires the old row through deleteToken before inserting its successor.
 */
package com.nordalix.service.auth.service.impl;

import com.nordalix.service.auth.dao.TokenMapper;
import com.nordalix.service.auth.dao.UserMapper;
import com.nordalix.service.auth.model.Token;
import com.nordalix.service.auth.model.User;
import com.nordalix.service.auth.model.VerifyCode;
import com.nordalix.service.auth.service.AuthService;
import com.nordalix.service.common.core.ServiceException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class AuthServiceImpl implements AuthService {
    /**
     * 验证码有效期，秒
     */
    private static final long CODE_TTL = 300;
    private static final String IMG_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String SMS_CODE_CHARS = "0123456789";

    @Value("${sxun.auth.token.expiration-time}")
    private Integer tokenExp;
    @Value("${sxun.auth.sms.url}")
    private String smsUrl;
    @Autowired
    private TokenMapper tokenMapper;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private RestTemplate restTemplate;

    private final SecureRandom random = new SecureRandom();
    /**
     * 未使用的验证码，按编号保存；每个验证码只能用于一次登录
     */
    private final Map<String, VerifyCode> verifyCodes = new ConcurrentHashMap<>();

    @Override
    public VerifyCode getImgVerifyCode() {
        String code = randomCode(IMG_CODE_CHARS, 4);
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 80, 30);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        graphics.drawString(code, 10, 23);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return saveCode(new VerifyCode().setValue(code).setCodeImg(Base64.getEncoder().encodeToString(png.toByteArray())));
    }

    @Override
    public VerifyCode getSmsVerifyCode(String mobile) {
        String code = randomCode(SMS_CODE_CHARS, 6);
        MultiValueMap<String, String> sms = new LinkedMultiValueMap<>();
        sms.add("mobile", mobile);
        // CODE_TTL / 60 is integer division: 300 / 60 puts 5 minutes into the message.
        sms.add("content", "您的验证码是" + code + "，" + CODE_TTL / 60 + "分钟内有效");
        // The text is posted as a form of mobile and content before the code is saved, so if the
        // post throws, no code is stored and the caller gets no id.
        restTemplate.postForObject(smsUrl, sms, String.class);
        return saveCode(new VerifyCode().setValue(code).setMobile(mobile));
    }

    @Override
    public Token login(String account, String password, String verifyId, String verifyCode, Integer loginType, String clientIp) {
        // The code is consumed before the account is looked up, so a wrong account or password
        // still uses it up and the client must fetch a new one.
        takeCode(verifyId, verifyCode);
        User user;
        // All digits means a mobile, any @ means an email, and anything else is a username; the
        // digit test runs first, so an all-digit username is looked up as a mobile.
        if (account.matches("\\d+")) {
            user = userMapper.getUserByMobile(account);
        } else if (account.contains("@")) {
            user = userMapper.getUserByEmail(account);
        } else {
            user = userMapper.getUserByUsername(account);
        }
        if (null == user) {
            throw new ServiceException("账号不存在");
        }
        // Compares the stored value with the lowercase hex MD5 of the password's UTF-8 bytes, so
        // the stored hashes must also be lowercase hex.
        if (!user.getPassword().equals(DigestUtils.md5DigestAsHex(password.getBytes(StandardCharsets.UTF_8)))) {
            throw new ServiceException("密码错误");
        }
        return newToken(user.getUsername(), clientIp, loginType, null);
    }

    @Override
    public Token loginBySms(String mobile, String verifyId, String verifyCode, Integer loginType, String clientIp) {
        VerifyCode code = takeCode(verifyId, verifyCode);
        // Image codes carry no mobile, so equals against null fails and an image code is refused
        // here.
        if (!mobile.equals(code.getMobile())) {
            throw new ServiceException("验证码与手机号码不符");
        }
        User user = userMapper.getUserByMobile(mobile);
        if (null == user) {
            throw new ServiceException("账号不存在");
        }
        return newToken(user.getUsername(), clientIp, loginType, null);
    }

    @Override
    public boolean checkToken(String tokenValue) {
        Token token = tokenMapper.getTokenByTokenValue(tokenValue);
        // True only when a row is found and its expiration lies strictly after now; an unknown
        // value gives false, not an exception.
        return null != token && token.getExpirationTime().after(new Date());
    }

    @Override
    public Token refreshToken(String refreshTokenValue) {
        Token old = tokenMapper.getTokenByRefreshTokenValue(refreshTokenValue);
        // deleteToken changes only a row still in state 0, so a count of 0 means this refresh
        // value was already used, and the second of two refreshes with the same value fails here.
        if (null == old || tokenMapper.deleteToken(old.getTokenId()) == 0) {
            throw new ServiceException("RefreshToken不存在");
        }
        return newToken(old.getAccount(), old.getClientIp(), old.getLoginType(), old.getTokenId());
    }

    private Token newToken(String account, String clientIp, Integer loginType, Integer refreshTokenId) {
        Date now = new Date();
        Token token = new Token(uuid(), refreshTokenId, uuid(), account, clientIp, loginType, 0, now, now,
                new Date(now.getTime() + tokenExp * 60_000L));
        tokenMapper.insertToken(token);
        return token;
    }

    private VerifyCode saveCode(VerifyCode code) {
        code.setId(uuid()).setTtl(CODE_TTL).setExpireTime(new Date(System.currentTimeMillis() + CODE_TTL * 1000));
        verifyCodes.put(code.getId(), code);
        return code;
    }

    /**
     * 取出并作废验证码，不存在、过期或不符时抛出ServiceException
     */
    private VerifyCode takeCode(String verifyId, String verifyCode) {
        // Uses remove rather than get, so each code allows exactly one attempt, right or wrong,
        // and any later use of the same id is reported as not found.
        VerifyCode code = verifyCodes.remove(verifyId);
        if (null == code) {
            throw new ServiceException("验证码不存在");
        }
        if (code.getExpireTime().before(new Date())) {
            throw new ServiceException("验证码已过期");
        }
        // Case is ignored, so an image code typed in lowercase still matches; a null verifyCode
        // never matches.
        if (!code.getValue().equalsIgnoreCase(verifyCode)) {
            throw new ServiceException("验证码错误");
        }
        return code;
    }

    private String randomCode(String chars, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    private String uuid() {
        // 32 hex characters without the dashes, used for the code ids and for both token values.
        return UUID.randomUUID().toString().replace("-", "");
    }
}

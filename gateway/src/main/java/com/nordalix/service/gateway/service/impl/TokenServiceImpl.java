/*
 * Validates a token value against its stored record and extends its lifetime. It loads the token
 * through TokenMapper and rejects it when it is missing, has no expiration time or has already
 * expired. Otherwise it sets the refresh time to now and the expiration to now plus the configured
 * minutes. It then writes the token back and returns it.
 */
package com.nordalix.service.gateway.service.impl;

import com.nordalix.service.auth.model.Token;
import com.nordalix.service.common.core.ServiceException;
import com.nordalix.service.gateway.dao.TokenMapper;
import com.nordalix.service.gateway.service.TokenService;

import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TokenServiceImpl implements TokenService {
    /**
     * Minutes, because it is added with Calendar.MINUTE: with 30, a check at 10:00 moves expiry to
     * 10:30.
     */
    @Value("${sxun.auth.token.expiration-time}")
    private Integer tokenExp;
    @Autowired
    private TokenMapper tokenMapper;

    @Override
    public Token checkToken(String tokenValue) {
        Token tk = tokenMapper.getTokenByTokenValue(tokenValue);
        // A missing row and a row without an expiration time throw the same not-found exception.
        Token tokenBean = Optional.ofNullable(tk).filter(t -> t.getExpirationTime() != null).orElseThrow(() -> new ServiceException("Token不存在"));
        // An expiry exactly equal to now still passes; only a strictly earlier time is rejected.
        if (tokenBean.getExpirationTime().getTime() < (new Date()).getTime()) {
            throw new ServiceException("Token已过期");
        }
        // 刷新token有效期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, tokenExp);
        tk.setRefreshTime(new Date())
                .setExpirationTime(calendar.getTime());

        tokenMapper.updateTokenTime(tk);
        return tk;
    }
}

package com.nordalix.service.auth.dao;

import com.nordalix.service.auth.model.Token;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TokenMapper {
    int insertToken(Token token);
    /**
     * These lookups return null when no row matches, and the service treats null as a missing
     * token.
     */
    Token getTokenByTokenValue(@Param("tokenValue") String tokenValue);
    Token getTokenByRefreshTokenValue(@Param("refreshTokenValue") String refreshTokenValue);
    /**
     * Sets state 1 only on a state-0 row, so a second call for the same token returns 0.
     */
    int deleteToken(@Param("tokenId") Integer tokenId);
}

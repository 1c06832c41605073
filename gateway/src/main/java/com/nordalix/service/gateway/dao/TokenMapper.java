/*
 * MyBatis mapper that finds a stored token by its value and writes back a token whose times
 * TokenServiceImpl has reset.
 */
package com.nordalix.service.gateway.dao;

import com.nordalix.service.auth.model.Token;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TokenMapper {
    Token getTokenByTokenValue(@Param("tokenValue") String tokenValue);
    int updateTokenTime(Token token);
}

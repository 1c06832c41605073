/*
 * Validates a token value and returns the stored Token for AccessTokenFilter.
 */
package com.nordalix.service.gateway.service;

import com.nordalix.service.auth.model.Token;

/**
 * token service
 */
public interface TokenService {
    Token checkToken(String tokenValue);
}

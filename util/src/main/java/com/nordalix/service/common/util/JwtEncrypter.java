package com.nordalix.service.common.util;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.security.Key;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * Json Web Token 加解密
 */
public class JwtEncrypter {

    private Key key;
    private SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS512;
    /**
     * Base64 signing key, taken from the SXUN_JWT_KEY environment variable; the built-in value is
     * only a default for trying the services out. HS512 wants at least 64 key bytes.
     */
    private String encodedKey = System.getenv().getOrDefault("SXUN_JWT_KEY", "CHANGEME");
    /**
     * Built eagerly when the class loads, so every caller shares one key and one algorithm.
     */
    private static JwtEncrypter instance = new JwtEncrypter();

    private JwtEncrypter() {
        // Runs after the field initializers, so encodedKey and signatureAlgorithm are already set
        // here.
        this.key = this.deserializeKey(this.encodedKey);
    }

    /**
     * 加密
     */
    public String encrypt(String tokenStr) {
        // The subject is only signed with HS512, not hidden, so anyone can read it from the token.
        return Jwts.builder().setSubject(tokenStr).signWith(signatureAlgorithm, key).compact();
    }

    /**
     * 解密
     */
    public String decrypt(String encryptedJwt) throws SignatureException {
        // Throws SignatureException when the token was not signed with this key.
        return Jwts.parser().setSigningKey(key).parseClaimsJws(encryptedJwt).getBody().getSubject();
    }

    private Key deserializeKey(String encodedKey) {
        // The key text must be valid Base64, or decoding throws IllegalArgumentException.
        byte[] decodedKey = Base64.getDecoder().decode(encodedKey);
        return new SecretKeySpec(decodedKey, signatureAlgorithm.getJcaName());
    }

    public static JwtEncrypter getInstance() {
        return instance;
    }

}

/*
 * Holds the two user columns that login needs: username becomes the token's account, and password
 * is compared with the hex digest that login computes. The setters return this, so calls can be
 * chained.
 */
package com.nordalix.service.auth.model;

/**
 * 用户，password为MD5
 */
public class User {

    private String username;

    private String password;

    public String getUsername() {
        return username;
    }

    public User setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public User setPassword(String password) {
        this.password = password;
        return this;
    }
}

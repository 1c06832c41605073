/*
 * Three single-user lookups, one per account form; login picks one from the account's shape and
 * treats a null result as no such account.
 */
package com.nordalix.service.auth.dao;

import com.nordalix.service.auth.model.User;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface UserMapper {
    User getUserByMobile(@Param("mobile") String mobile);
    User getUserByEmail(@Param("email") String email);
    User getUserByUsername(@Param("username") String username);
}

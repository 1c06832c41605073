/*
 * Carries one issued verification code, image or SMS, to the client while keeping the code itself
 * out of the JSON. The client gets id, which it sends back as verifyId, plus codeImg or mobile and
 * the expiry details; setters return this for chaining.
 */
package com.nordalix.service.auth.model;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * 登陆验证码
 */
@ApiModel
public class VerifyCode implements Serializable {

    /**
     * serialize = false keeps the answer out of responses, so the client must read it from the
     * image or SMS and send it back as verifyCode.
     */
    @ApiModelProperty(value = "验证码")
    @JSONField(serialize = false)
    private String value;

    @ApiModelProperty(value = "编号")
    private String id;

    /**
     * Base64 text of the picture, filled for image codes.
     */
    @ApiModelProperty(value = "验证码图片Base64字符串")
    private String codeImg;

    @ApiModelProperty(value = "手机号码")
    private String mobile;

    @ApiModelProperty(value = "过期时间")
    private Date expireTime;

    /**
     * Lifetime alongside expireTime; nothing in this class fixes its unit.
     */
    @ApiModelProperty(value = "过期ttl")
    private Long ttl;

    public String getValue() {
        return value;
    }

    public VerifyCode setValue(String value) {
        this.value = value;
        return this;
    }

    public String getId() {
        return id;
    }

    public VerifyCode setId(String id) {
        this.id = id;
        return this;
    }

    public String getCodeImg() {
        return codeImg;
    }

    public VerifyCode setCodeImg(String codeImg) {
        this.codeImg = codeImg;
        return this;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public VerifyCode setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public VerifyCode setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public Long getTtl() {
        return ttl;
    }

    public VerifyCode setTtl(Long ttl) {
        this.ttl = ttl;
        return this;
    }
}

/*
 * Holds one issued login token and its paired refresh token, mapped to table columns through JPA
 * annotations and sent to clients as JSON through fastjson. Each field marked serialize = false is
 * dropped from the JSON, so a client sees only tokenValue, refreshTokenValue and expirationTime,
 * while ids, account, client IP, login type, state and timestamps stay server-side. Setters return
 * this so a token can be built in one chained expression, and the full constructor fills every
 * field except tokenId.
 */
package com.nordalix.service.auth.model;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;

@ApiModel
public class Token implements Serializable{

    /**
     * Primary key, kept out of JSON; the constructor does not set it, so it stays null until
     * setTokenId is called.
     */
    @ApiModelProperty(value = "Token编号")
    @Id
    @JSONField(serialize = false)
    @Column(name = "token_id")
    private Integer tokenId;

    @ApiModelProperty(value = "Token值")
    @Column(name = "token_value")
    private String tokenValue;

    /**
     * Id of the paired refresh token, hidden from JSON, while refreshTokenValue below is the value
     * the client sends to the refresh endpoint.
     */
    @ApiModelProperty(value = "RefreshToken编号")
    @JSONField(serialize = false)
    @Column(name = "refresh_token_id")
    private Integer refreshTokenId;

    @ApiModelProperty(value = "RefreshTokenValue")
    @Column(name = "refresh_token_value")
    private String refreshTokenValue;

    @ApiModelProperty(value = "账号")
    @JSONField(serialize = false)
    private String account;

    @ApiModelProperty(value = "客户端IP地址")
    @JSONField(serialize = false)
    @Column(name = "client_ip")
    private String clientIp;

    /**
     * Same codes the login endpoints accept as loginType.
     */
    @ApiModelProperty(value = "登陆类型，1:WEB，2:APP，3:电视")
    @JSONField(serialize = false)
    @Column(name = "login_type")
    private Integer loginType;

    /**
     * 0 marks a live token and 1 a deleted one.
     */
    @ApiModelProperty(value = "token状态，0正常、1删除")
    @JSONField(serialize = false)
    private Integer state;

    @ApiModelProperty(value = "创建时间")
    @JSONField(serialize = false)
    @Column(name = "create_time")
    private Date createTime;

    @ApiModelProperty(value = "刷新时间")
    @JSONField(serialize = false)
    @Column(name = "refresh_time")
    private Date refreshTime;

    /**
     * The only timestamp left in the JSON, so the client can tell when the token lapses;
     * createTime and refreshTime stay hidden.
     */
    @ApiModelProperty(value = "过期时间")
    @Column(name = "expiration_time")
    private Date expirationTime;

    public Token() {}

    /**
     * Arguments follow the field declaration order with tokenId skipped, so callers passing
     * several Integer or Date values in a row must keep that order: loginType then state, and
     * createTime, refreshTime, then expirationTime.
     */
    public Token(String tokenValue, Integer refreshTokenId, String refreshTokenValue, String account, String clientIp, Integer loginType, Integer state, Date createTime, Date refreshTime, Date expirationTime) {
        this.tokenValue = tokenValue;
        this.refreshTokenId = refreshTokenId;
        this.refreshTokenValue = refreshTokenValue;
        this.account = account;
        this.clientIp = clientIp;
        this.loginType = loginType;
        this.state = state;
        this.createTime = createTime;
        this.refreshTime = refreshTime;
        this.expirationTime = expirationTime;
    }

    public Integer getTokenId() {
        return tokenId;
    }

    /**
     * Returns this, as every setter here does, so calls chain, e.g. new
     * Token().setTokenValue(v).setState(0).
     */
    public Token setTokenId(Integer tokenId) {
        this.tokenId = tokenId;
        return this;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public Token setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
        return this;
    }

    public Integer getRefreshTokenId() {
        return refreshTokenId;
    }

    public Token setRefreshTokenId(Integer refreshTokenId) {
        this.refreshTokenId = refreshTokenId;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public Token setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getClientIp() {
        return clientIp;
    }

    public Token setClientIp(String clientIp) {
        this.clientIp = clientIp;
        return this;
    }

    public Integer getLoginType() {
        return loginType;
    }

    public Token setLoginType(Integer loginType) {
        this.loginType = loginType;
        return this;
    }

    public Integer getState() {
        return state;
    }

    public Token setState(Integer state) {
        this.state = state;
        return this;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Token setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public Date getRefreshTime() {
        return refreshTime;
    }

    public Token setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
        return this;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public Token setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
        return this;
    }

    public String getRefreshTokenValue() {
        return refreshTokenValue;
    }

    public Token setRefreshTokenValue(String refreshTokenValue) {
        this.refreshTokenValue = refreshTokenValue;
        return this;
    }
}

/*
 * Response envelope for every endpoint: success sets code 200, message success and the data, while
 * failure sets code 500 and a message and leaves data null. The setters return this, so these
 * factories can chain them.
 */
package com.nordalix.service.common.core;

import java.io.Serializable;

/**
 * 接口返回结果
 */
public class Result<T> implements Serializable {

    private Integer code;
    private String message;
    private T data;

    /**
     * The no-argument constructor lets JSON libraries create the object while parsing.
     */
    public Result() {}

    public static <T> Result<T> success(T data) {
        return new Result<T>().setCode(200).setMessage("success").setData(data);
    }

    public static <T> Result<T> failure(String message) {
        return new Result<T>().setCode(500).setMessage(message);
    }

    public Integer getCode() {
        return code;
    }

    public Result<T> setCode(Integer code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public Result<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public T getData() {
        return data;
    }

    public Result<T> setData(T data) {
        this.data = data;
        return this;
    }
}

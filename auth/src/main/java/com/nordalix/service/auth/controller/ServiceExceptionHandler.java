/*
 * Answers every ServiceException from a controller with Result.failure, code 500 and the exception
 * message; the handler sets no status, so the HTTP status stays 200.
 */
package com.nordalix.service.auth.controller;

import com.nordalix.service.common.core.Result;
import com.nordalix.service.common.core.ServiceException;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务异常转为不带数据的Result
 */
@RestControllerAdvice
public class ServiceExceptionHandler {

    @ExceptionHandler(ServiceException.class)
    public Result<Object> handle(ServiceException e) {
        return Result.failure(e.getMessage());
    }
}

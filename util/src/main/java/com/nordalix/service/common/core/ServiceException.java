/*
 * Unchecked, so service methods throw it without declaring it; its message becomes the failure
 * Result's message.
 */
package com.nordalix.service.common.core;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }
}

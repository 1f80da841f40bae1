// Stands in for the shared library: a refusal that carries a message key.
package com.crm.rely.backend.exception;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public static ServiceException exception(String message) {
        return new ServiceException(message);
    }
}

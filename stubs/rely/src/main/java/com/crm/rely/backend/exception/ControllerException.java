// Stands in for the shared library: a refusal raised by a controller, with a message key.
package com.crm.rely.backend.exception;

public class ControllerException extends Exception {

    public ControllerException(String message) {
        super(message);
    }
}

/*
 * Checked exception that carries only a message, no cause.
 */
package com.pelrelio.base;

public class AlreadyLoginException extends Exception {
    public AlreadyLoginException(String message) {
        super(message);
    }
}

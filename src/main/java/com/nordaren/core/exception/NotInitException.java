package com.nordaren.core.exception;

/**
 * Thrown by IXmSystem login calls: the SDK has not been initialised yet.
 */
public class NotInitException extends Exception {
    /**
     * Checked exception, so every caller of these login calls must catch or declare it.
     */
    public NotInitException(String message) {
        super(message);
    }
}

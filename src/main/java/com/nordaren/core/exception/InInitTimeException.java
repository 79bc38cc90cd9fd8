package com.nordaren.core.exception;

/**
 * Thrown by IXmSystem login calls: the SDK is still initialising.
 */
public class InInitTimeException extends Exception {
    /**
     * Checked exception, so every caller of these login calls must catch or declare it.
     */
    public InInitTimeException(String message) {
        super(message);
    }
}

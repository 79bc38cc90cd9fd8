package com.nordaren.core.sysInterface;

/**
 * Seconds left before another verification code may be asked for an account.
 */
public interface OnXmVerifyCodeTimeLimitListener {
    /**
     * username tells which account this secondsLeft value belongs to.
     */
    void onTimeChange(String username, int secondsLeft);
}

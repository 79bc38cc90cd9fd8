/*
 * Common controls the binding steps implement: send, search, pause, resume and exit.
 */
package com.nordaren.core.sys;

public interface WorkStep {

    boolean beginWork();
    boolean startUuidSearch();
    boolean continueWork();
    boolean exitSearchWork();
    boolean exitSendWork();
    boolean pauseWork();
}

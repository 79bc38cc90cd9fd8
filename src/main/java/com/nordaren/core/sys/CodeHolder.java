/*
 * Holds one mutable integer code alongside the shared system handles its base provides.
 */
package com.nordaren.core.sys;

public class CodeHolder extends SysBase {

    public CodeHolder(int code) {
        this.code = code;
    }

    public int code;
}

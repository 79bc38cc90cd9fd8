// Stand-in for the TopOn (anythink) mediation SDK's AdError: the no-fill answer that every stand-in load gives.
package com.anythink.core.api;

public class AdError {
    public static final String NO_FILL = "4001";
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public static AdError noFill() {
        return new AdError(NO_FILL, "No fill, offer is empty");
    }

    public String getFullErrorInfo() {
        return "code:[" + code + "] desc:[" + desc + "]";
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }
}

package com.nordaren.core.sysInterface;

/**
 * A player whose stream data can be taken by an interceptor.
 */
public interface IXmIntercepter {
    void setOnInterceptStream(OnInterceptStream intercept);
}

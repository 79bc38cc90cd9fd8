/*
 * Lets an object held by a weak handler report whether messages should still reach it.
 */
package app.handler;

public interface Liveness {
    boolean isActive();
}

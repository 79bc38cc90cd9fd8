package listener;

/**
 * Gets a result (an error type or action id, and its code) and answers whether it handled it.
 * Callers ask through handle() or onError(); an implementation overrides the one name it uses,
 * and the defaults hand the call on to it. Nothing overridden means not handled.
 */
public interface ActionListener {
    /**
     * Each default hands on to the next name, down to canRequestAgain, which returns false. An
     * override catches calls made through any name above it, but not through names below it. For
     * example, overriding handle is reached from onError, but a direct onAction call is not.
     */
    default boolean onError(int what, int code) { return handle(what, code); }

    default boolean handle(int what, int code) { return onAction(what, code); }

    default boolean onAction(int what, int code) { return onResult(what, code); }

    default boolean onResult(int what, int code) { return handleEvent(what, code); }

    default boolean handleEvent(int what, int code) { return handleErrorCode(what, code); }

    default boolean handleErrorCode(int what, int code) { return onViewEvent(what, code); }

    default boolean onViewEvent(int what, int code) { return shouldIgnoreEvent(what, code); }

    default boolean shouldIgnoreEvent(int what, int code) { return shouldIntercept(what, code); }

    default boolean shouldIntercept(int what, int code) { return shouldInterceptKey(what, code); }

    default boolean shouldInterceptKey(int what, int code) { return canRequestAgain(what, code); }

    /**
     * The end of the chain: false means not handled.
     */
    default boolean canRequestAgain(int what, int code) { return false; }
}

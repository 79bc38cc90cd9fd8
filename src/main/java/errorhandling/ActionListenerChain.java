package errorhandling;

import java.util.ArrayList;
import java.util.List;

import listener.ActionListener;

/**
 * Hands a request's error to its listeners, the last added first, until one handles it; the
 * fallback gets what none handled.
 */
public class ActionListenerChain implements ActionListener {
    public final List<ActionListener> listeners = new ArrayList<>();
    public final ActionListener fallback;

    public ActionListenerChain(ActionListener fallback) {
        this.fallback = fallback;
    }

    public void addListener(ActionListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean handle(int errId, int errCode) {
        // Walking from the end lets the most recently added listener see the error first and stop
        // the others.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).handle(errId, errCode)) {
                return true;
            }
        }
        // The fallback's own answer is returned; it must not be null.
        return fallback.handle(errId, errCode);
    }
}

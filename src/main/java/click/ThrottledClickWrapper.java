package click;

import android.view.View;

import listener.ClickListener;

/** Hands a click on to the wrapped listener, at most once per ClickListener interval. */
public class ThrottledClickWrapper extends ClickListener {
    private final View.OnClickListener target;

    public ThrottledClickWrapper(View.OnClickListener target) {
        this.target = target;
    }

    @Override
    public void onThrottleClick(View v) {
        // A null target is accepted; throttled clicks then reach nothing instead of throwing.
        if (target != null) {
            target.onClick(v);
        }
    }
}

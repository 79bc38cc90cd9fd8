package tabs;

import android.view.View;
import android.view.ViewGroup;

/** Builds a state tab's content and draws it for each state. */
public interface TabStateUpdater {
    void inflateItem(ViewGroup layout);

    void update(View v, int state);

    /** Builds the tab's content anew. */
    default void refresh(ViewGroup layout) {
        // Old children go first, so inflateItem does not add a second copy.
        layout.removeAllViews();
        inflateItem(layout);
    }
}

package recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows an adapter's rows in a RecyclerView as a vertical list.
 */
public class AdapterBinder {

    public static void bind(Context context, RecyclerView view, RecyclerView.Adapter<?> adapter) {
        // The layout manager is set first, because a RecyclerView without one lays out no rows.
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setAdapter(adapter);
    }
}

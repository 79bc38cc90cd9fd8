package adapterutil;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Shows an adapter's items in a RecyclerView as a vertical list.
 */
public class AdapterBinder {
    public static void bind(Context context, RecyclerView list, BaseQuickAdapter<?, ?> adapter) {
        // Vertical by default; replaces any layout manager the list already had.
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter.bindToRecyclerView(list);
    }
}

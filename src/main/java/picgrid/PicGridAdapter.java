package picgrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelrelio.R;

import java.util.ArrayList;

/**
 * Adapter of the panorama grid: square cells of itemWidth, pictures turned a quarter for rotated
 * cameras, and a spinner on the newest cell until the device reports its position.
 */
public class PicGridAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<PicItem> items;
    public boolean rotated;
    public int itemWidth;
    public boolean showProgress = true;

    public PicGridAdapter(Context context, ArrayList<PicItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Takes effect on the next redraw; unlike the setters below, it doesn't notify.
     */
    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    public void clearProgress() {
        showProgress = false;
        notifyDataSetChanged();
    }

    public void restartAnimation() {
        showProgress = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PicItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so every property below is set again to clear
        // state left from an earlier position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shake_photo, parent, false);
        }
        // Until setItemWidth gives a positive width, cells keep their layout's size.
        if (itemWidth > 0) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        PicItem item = getItem(position);
        ImageView image = convertView.findViewById(R.id.iv_shake_pic);
        ProgressBar progress = convertView.findViewById(R.id.pb_shake_pic);
        image.setImageDrawable(item.image);
        // Set to 0 as well, since a recycled cell may still carry 90.
        image.setRotation(rotated ? 90 : 0);
        image.setSelected(item.selected);
        // The spinner shows only on the selected cell whose position hasn't arrived, and only
        // while showProgress is true. clearProgress hides it everywhere and restartAnimation
        // brings it back.
        progress.setVisibility(showProgress && item.selected && !item.ready ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

package gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelrelio.R;
import com.pelrelio.model.MdMediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of one day's photos and videos. Display mode 0 shows the pictures only; 1 and 2 also
 * show each cell's selection mark.
 */
public class MediaGridAdapter extends BaseAdapter {
    public Context context;
    public int userId;
    public List<MdMediaInfo> mediaList;
    /**
     * The selection is kept across display mode changes until clearSelection.
     */
    public List<MdMediaInfo> selected = new ArrayList<>();
    public int displayMode = 0;

    public MediaGridAdapter(Context context, int userId, List<MdMediaInfo> mediaList) {
        this.context = context;
        this.userId = userId;
        // A null list becomes an empty one so getCount never fails. A non-null list is held by
        // reference, so changes to it show after notifyDataSetChanged.
        this.mediaList = mediaList == null ? new ArrayList<MdMediaInfo>() : mediaList;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        notifyDataSetChanged();
    }

    public void toggleSelection(MdMediaInfo info) {
        // remove returns false when the item is absent, so one call toggles. The match goes by
        // MdMediaInfo's equals.
        if (!selected.remove(info)) {
            selected.add(info);
        }
    }

    /**
     * Neither this nor toggleSelection redraws the grid; the caller calls notifyDataSetChanged.
     */
    public void clearSelection() {
        selected.clear();
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public MdMediaInfo getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused. Every view below is set on each call, so nothing from the
        // previous item shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_gridview_adapter, parent, false);
        }
        MdMediaInfo info = getItem(position);
        ImageView photo = convertView.findViewById(R.id.iv_grid_photo);
        ImageView video = convertView.findViewById(R.id.iv_grid_video);
        ImageView check = convertView.findViewById(R.id.iv_grid_check);
        Glide.with(context).load(info.getUri()).into(photo);
        video.setVisibility(info.isVideo() ? View.VISIBLE : View.GONE);
        // Mode 0 hides the mark, and any other value shows it.
        check.setVisibility(displayMode == 0 ? View.GONE : View.VISIBLE);
        check.setImageResource(selected.contains(info) ? R.drawable.checked : R.drawable.nocheck);
        return convertView;
    }
}

/*
 * Shows a list of shared users, one row per XmSharedUserInfo, with a formatted username. A new
 * SharedUserHolder is made for each freshly inflated row. It caches the row's views, stores itself
 * as the view tag, and later keeps the user bound to that row. Reused rows get their holder back
 * from the tag.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.utils.StringUtils;

import java.util.List;

public class SharedUserAdapter extends BaseAdapter{
    public List<XmSharedUserInfo> users;
    public BaseActivity activity;
    /**
     * Points at the holder of the row bound most recently; every getView overwrites it.
     */
    public SharedUserHolder holder;
    public SharedUserAdapter(List<XmSharedUserInfo> users, BaseActivity activity) {
        this.users = users;
        this.activity = activity;
    }


    @Override
    public int getCount() {
        if (users == null){
            return 0;
        }
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null here; the bound user is instead reached through holder.info
        // in a row's tag.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_share_user_info_list, null);
            holder=new SharedUserHolder(convertView);
        }else{
            holder=(SharedUserHolder) convertView.getTag();
        }
        XmSharedUserInfo info = users.get(position);
        // Set even when info is null, so a reused holder never keeps the previous row's user.
        holder.info = info;
        // A null entry leaves a reused row showing its previous username.
        if (info!= null){
            holder.tv_user_account.setText(StringUtils.formatUsername(info.getUsername()));
        }
        return convertView;
    }

    public class SharedUserHolder {
        public TextView tv_user_account;
        public ImageView deleteCheckBox;
        public Object info;

        public SharedUserHolder(View view){
            tv_user_account = (TextView) view.findViewById(R.id.tv_user_account);
            this.deleteCheckBox = (ImageView) view.findViewById(R.id.delete_check);
            // Storing the holder as the tag lets the else branch in getView get it back for reused
            // rows.
            view.setTag(this);
        }
    }
}

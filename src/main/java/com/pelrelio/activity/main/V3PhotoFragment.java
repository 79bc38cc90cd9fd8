/*
 * Shows the signed-in account's photos and videos as a list grouped by day, and lets the user open
 * a day, select days, and delete them. Media is loaded on workHandler by loadMedia, which files
 * each item under its formatted date in mediaGroups; rebuildItems then flattens that map into
 * items, which the adapter displays. Each day becomes a header item followed by one photo item,
 * and the selection, deletion and click code all rely on this pairing. Deletion removes device
 * files first and then, after the fling animation ends, removes the groups from the map and the
 * list. A registered MediaMonitor pushes later changes back in through mediaObserver.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.photo.V2PhotoActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.myview.listviewdeleteanimation.DismissCallback;
import com.pelrelio.myview.listviewdeleteanimation.FlingDismissListener;
import com.pelrelio.myview.listviewdeleteanimation.ListViewAccessorImpl;
import com.pelrelio.widget.commonAdapter.BaseGroupItem;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSysManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import devicemonitor.MediaMonitor;
import devicemonitor.MonitorRegistry;
import app.handler.WeakHandler;
import app.media.MediaFiles;
import app.media.MediaItem;
import permission.PermissionResultListener;
import uriutil.UriPathUtil;

/**
 * Implements PermissionResultListener so that the host activity can hand it the storage-permission
 * answer for request code 109.
 */
public class V3PhotoFragment extends BaseFragment implements PermissionResultListener {

    public TextView titleText;
    public PinnedSectionListView listView;
    public RelativeLayout addLayout;
    public AutoFitTextView deleteAllText;
    public AutoFitTextView quitText;
    public ImageView addButton;
    public FlingDismissListener dismissHelper;
    public PwInfoDialog deleteDialog;

    public PhotoGroupAdapter adapter;
    /**
     * Flattened list rows, always built by rebuildItems as pairs: a DateGroupItem at an even index
     * and its PhotoItem right after it. So items.size()/2 is the number of days, and items.get(i -
     * 1) of a PhotoItem is its header.
     */
    public List<BaseGroupItem> items = new ArrayList<>();
    /**
     * Media grouped by formatted date key, the transTime of each MdMediaInfo. It is filled by
     * addToGroup and is later replaced wholesale by the monitor's map.
     */
    public HashMap<String, ArrayList<MdMediaInfo>> mediaGroups = new HashMap<>();
    /**
     * Set by setupListView, so that a late permission grant does not load the media and attach
     * listeners a second time.
     */
    public boolean permissionGranted = false;

    public MediaMonitor mediaMonitor;




    /**
     * Holds the fragment through WeakHandler. Message 101 is sent after storage permission is
     * granted and runs the same setup that onActivityCreated runs when permission is already held.
     */
    public static class MediaHandler extends WeakHandler<V3PhotoFragment> {
        public MediaHandler(V3PhotoFragment ref) {
            super(ref);
        }

        @Override
        public void onHandled(V3PhotoFragment ref, Message msg) {
            switch (msg.what) {
                case 101:
                    //异步主线程
                    ref.setupListView();
                    ref.refreshList();
                    break;

            }
        }
    }
    /**
     * Queue for the UI-side steps: refreshList, the adapter setup after loading, and the
     * observer's rebuild. Long-running work goes to workHandler instead.
     */
    public Handler handler5 = new MediaHandler(this);

    /**
     * Called by the MediaMonitor when media changes. The whole update is posted to handler5, so
     * mediaGroups and items are replaced on the same queue that the adapter reads from.
     */
    public Observer mediaObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            final Observable source = o;
            getHandlerOf(V3PhotoFragment.this).post(new Runnable() {
                @Override
                public void run() {
                    if (source == null) {
                        return;
                    }
                    // Takes the monitor's map instead of merging it, so mediaGroups becomes
                    // whatever the monitor currently holds.
                    mediaGroups = ((MediaMonitor)source).getMediaMap();
                    rebuildItemsOf(V3PhotoFragment.this);

                    // The notify is posted again, so it runs only after the rebuild above has
                    // finished filling items.
                    getHandlerOf(V3PhotoFragment.this).post(new Runnable() {
                        @Override
                        public void run() {
                            getAdapter(V3PhotoFragment.this).notifyDataSetChanged();
                            refreshListOf(V3PhotoFragment.this);
                        }
                    });
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Drops any earlier binding of this fragment as the activity's permission target before
        // the fragment is created. onActivityCreated binds it again if it needs to ask for
        // permission.
        activity.unbindPermissionTarget(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_v2_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //没有当前账户时关闭页面。
        if (null == system.xmGetCurAccount()){
            // Returning here skips bindViews, so the view fields stay null. onActivityCreated
            // makes the same check and stops before it uses them.
            activity.finish();
            return;
        }

        bindViews(view);

        titleText.setText(R.string.ablum);
        titleText.setOnClickListener(this);

        setupTitleBar();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //没有当前账户时关闭页面。
        if (null == system.xmGetCurAccount()){
            activity.finish();
            return;
        }



        // Reset before setupListView posts its loading job onto workHandler.
        resetWorkHandler();
        //检测是否有权限
        if(!PermissionUtil.hasPermission(getActivity(), PermissionUtil.PermissionType.Storage)){
            // Asks for storage with request code 109. The answer comes back through
            // onPermissionResult, which starts setupListView only if it has not already run.
            activity.requestPermission(activity,PermissionUtil.PermissionType.Storage,109,true);
            // The system answers the activity, which hands the answer on to its permission target.
            activity.permissionTarget = this;
        }else{
            setupListView();
        }

        // Runs whether or not permission was granted. With mediaGroups still empty, it hides the
        // list and the select button until media arrives.
        refreshList();
    }

    @Override
    public void onPermissionResult(boolean isSuccess,int requestCode) {
        switch (requestCode){
            case 109:
                if (isSuccess) {
                    // Only the first successful grant triggers setup, because setupListView sets
                    // permissionGranted to true.
                    if (!permissionGranted){
                        handler5.sendEmptyMessage(101);//异步主线程
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops monitor callbacks from posting rebuilds into a fragment that is being destroyed.
        if (mediaMonitor != null) {
            mediaMonitor.deleteObserver(mediaObserver);
        }
        //解绑权限
        activity.releasePermissionTarget(this);
        super.onDestroy();
    }

    public final void bindViews(View view){
        titleText = (TextView) view.findViewById(R.id.v2_tv_title);
        listView = (PinnedSectionListView) view.findViewById(R.id.v2_photo_listv);
        addLayout = (RelativeLayout) view.findViewById(R.id.v2_tv_addlayout);
        deleteAllText = (AutoFitTextView) view.findViewById(R.id.v2_tv_delete_all);
        addButton = (ImageView)view.findViewById(R.id.v2_tv_addbtn);
        quitText = (AutoFitTextView)view.findViewById(R.id.tv_quit);

    }

    public final void setupTitleBar(){
        deleteAllText.setSingleLine();

        addLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);

        quitText.setSingleLine();
        // The label is read from the top activity of ActivityStack, not from this fragment's own
        // context.
        quitText.setText(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.select));

        deleteAllText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // addLayout only gets this fragment as its click listener while mediaGroups is not
            // empty; refreshList sets or clears it.
            case R.id.v2_tv_addlayout:
                toggleSelectMode();

                break;
            case R.id.v2_tv_delete_all:
                String btnText = deleteAllText.getText().toString();
                // Shows the dialog when the button still reads delete_all, which is the state
                // right after entering check mode, or when at least one day is selected. A label
                // such as "(0/3)" with nothing selected does nothing.
                if (btnText.equals(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.delete_all)) || countSelected() != 0) {
                    showDeleteDialog();
                }
                break;
        }
    }

    public final void toggleSelectMode() {
        // Clears selections on both entry and exit, so every check-mode session starts with
        // nothing selected.
        deselectAll();
        if (adapter == null) {
            return;
        }
        if (!adapter.getCheckMode()) {
            adapter.setCheckMode(true);
            quitText.setText(R.string.cancel);
            deleteAllText.setText(R.string.delete_all);
            deleteAllText.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();

        } else {
            adapter.setCheckMode(false);
            quitText.setText(R.string.select);
            deleteAllText.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getHostActivity(this).dismissLoading();
    }

    /**
     * Posted to handler5 by loadMedia once mediaGroups is filled. It rebuilds items and installs a
     * new adapter over that same list instance, which later rebuilds clear and refill in place.
     */
    private void setupAdapter() {
        rebuildItems();
        adapter = new PhotoGroupAdapter(items);
        int totalSize = items.size();
        listView.setAdapter(adapter);
        refreshList();
    }

    /**
     * Days are ordered newest first. Within each day, media are sorted newest first, so get(0) is
     * the latest item; its time feeds the header text and the cover fallback. Exactly two rows are
     * appended per day.
     */
    public final void rebuildItems() {
        this.items.clear();
        Comparator dateKeyCompartor = new DateKeyComparator();
        Object[] dateKeys = mediaGroups.keySet().toArray();
        Arrays.sort(dateKeys,dateKeyCompartor);

        for(int i = 0; i < dateKeys.length; i++){
            String groupName = (String)dateKeys[i];
            Comparator<MdMediaInfo> mediaTimeComparator = new MediaTimeComparator();
            ArrayList<MdMediaInfo> groupMedias = mediaGroups.get(dateKeys[i]);
            // Sorts the list inside mediaGroups in place, so the map's lists keep this order after
            // the rebuild.
            Collections.sort(groupMedias,mediaTimeComparator);
            final String hintString = activity.getString(R.string.the_last_picture_happened_at);
            String timeString = hintString + DateTimeUtils.formatTime(groupMedias.get(0).getTime());
            DateGroupItem dateGroupItem = new DateGroupItem(groupName,timeString);
            this.items.add(dateGroupItem);
            //轉換為對象
            CoverInfo groupCover = buildGroupCover(groupMedias);
            // buildGroupCover always returns selectable false. The row's count is the number of
            // media in the day.
            PhotoItem photoItem = new PhotoItem(groupMedias.size(),groupCover.uri,groupCover.isVideo,groupCover.selectable);

            this.items.add(photoItem);
        }
        int sizeLast = this.items.size();
    }

    /**
     * Queues the file deletions for every selected day, then animates each selected photo row
     * together with its header row at i - 1. The rows and map entries are removed only in
     * dismissListener, once the animation reports back.
     */
    public final void deleteSelectedItems() {

        deleteSelectedMedia(true);
        //動畫
        ArrayList<FlingDismissListener.DismissItem> selectedItem = new ArrayList<>();
        if (items.size() > 0){
            for(int i = 0; i < items.size(); i++){
                BaseGroupItem item = items.get(i);
                if(!(item instanceof PhotoItem)){
                    continue;
                }
                if(((PhotoItem) item).isSelected()){
                    selectedItem.add(new FlingDismissListener.DismissItem(i,items.get(i)));
                    // Uses the pair rule: the header of a PhotoItem at index i is always at i - 1,
                    // so a day is dismissed as two rows.
                    selectedItem.add(new FlingDismissListener.DismissItem(i-1,items.get(i-1)));
                }
            }
            // handleItems is called even when the list of dismiss items is empty, as long as items
            // is not empty.
            dismissHelper.handleItems(selectedItem);
        }

    }

    /**
     * Counts selected days, since only PhotoItem rows, one per day, can be selected.
     */
    public final int countSelected() {
        int count = 0;
        for (BaseGroupItem item : items) {
            if (!(item instanceof PhotoItem)) {
                continue;
            }
            PhotoItem mediaItem = (PhotoItem) item;
            if(mediaItem.isSelected()){
                ++count;
            }
        }
        return count;
    }
    private void selectAll() {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            BaseGroupItem item = (BaseGroupItem) it.next();
            if (!(item instanceof PhotoItem)) {
                continue;
            }
            PhotoItem mediaItem = (PhotoItem) item;
            mediaItem.setSelected(true);
        }
    }
    public final void deselectAll() {
        for (BaseGroupItem item : items) {
            if (!(item instanceof PhotoItem)) {
                continue;
            }
            PhotoItem mediaItem = (PhotoItem) item;
            mediaItem.setSelected(false);
        }
    }
    /**
     * With true, posts the deletion of every file in each selected day to workHandler and leaves
     * mediaGroups unchanged. With false, removes each selected day's key from mediaGroups. Either
     * way, items is not modified.
     */
    public final void deleteSelectedMedia(boolean isDeleteFromDevice) {
        if (items.size() > 0){
            for(int i = 0; i < items.size(); i++){
                BaseGroupItem item = items.get(i);
                if(!(item instanceof PhotoItem)){
                    continue;
                }
                if(((PhotoItem) item).isSelected()){
                    // This cast holds because rebuildItems puts a DateGroupItem directly before
                    // every PhotoItem.
                    DateGroupItem dateGroupItem = (DateGroupItem)items.get(i - 1);
                    String dateKey = dateGroupItem.getDateKey();
                    final ArrayList<MdMediaInfo> list = mediaGroups.get(dateKey);
                    if(list == null){
                        // A selected day whose key is no longer in mediaGroups ends the whole
                        // loop, so any later selected days are skipped in this pass.
                        return;
                    }
                    if(!isDeleteFromDevice){
                         mediaGroups.remove(dateKey);
                    }else{
                        // The Runnable captures this day's list, so each selected day posts its
                        // own job. Loading is shown and dismissed around the deletion of each day.
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getFragmentActivity(V3PhotoFragment.this).showLoading();
                                for (MdMediaInfo mediaInfo : list) {
                                    removeMediaFileOf(V3PhotoFragment.this, mediaInfo);
                                }
                                getHostActivityForRemoval(V3PhotoFragment.this).dismissLoading();
                            }
                        });
                    }

                }
            }
        }

    }

    /**
     * The dialog is only a confirmation; all the work happens in the OK callback.
     */
    private void showDeleteDialog() {
        DialogOkListener onOk = new DialogOkListener() {
            @Override
            public void onClick() {
                // With nothing selected, which is only possible when the button reads delete_all,
                // OK selects and deletes every day.
                if (countSelected() == 0) {
                    selectAll();
                }
                deleteSelectedItems();
            }
        };

        deleteDialog = activity.createPwDialog(R.string.reminder,
                R.string.are_you_sure_you_want_to_delete_these_items, null,
                null, onOk, null);
        deleteDialog.show();
    }

    /**
     * Posted to handler5, so it applies after any rebuild already queued there. An empty
     * mediaGroups hides the list and the select label and disables addLayout, which also blocks
     * entering check mode.
     */
    public final void refreshList() {
        handler5.post(new Runnable() {
            @Override
            public void run() {
                if (mediaGroups.size() <= 0) {
                    quitText.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.GONE);
                    addLayout.setOnClickListener(null);
                } else {
                    quitText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    addLayout.setOnClickListener(V3PhotoFragment.this);
                }
            }
        });
    }

    /**
     * Wires the list once permission is available. It marks permissionGranted, queues loadMedia on
     * workHandler with a loading indicator, and installs the fling-dismiss helper and the click
     * listener.
     */
    private void setupListView() {
        permissionGranted = true;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                getMonitorActivity(V3PhotoFragment.this).showLoading();
                loadMediaOf(V3PhotoFragment.this);
                getHostActivity(V3PhotoFragment.this).dismissLoading();
            }
        });
        // dismissHelper must exist before deleteSelectedItems runs, and deleteSelectedItems is
        // only reachable once this method has run.
        dismissHelper = new FlingDismissListener(new ListViewAccessorImpl(listView),dismissListener);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseGroupItem tempItem = items.get(position);

                // Header rows do nothing when tapped; only photo rows open a day or toggle
                // selection.
                if(!(tempItem instanceof PhotoItem)){
                    return;
                }

                // Outside check mode, a tap opens the day. In check mode, or while adapter is
                // still null, a tap toggles the row's selection instead.
                if ((adapter != null) && adapter.getCheckMode()== false) {
                    Intent intent = new Intent(getHostActivity(V3PhotoFragment.this), V2PhotoActivity.class);
                    Bundle bundle = new Bundle();
                    // The day key passed as "media_day" is read from the header row just above the
                    // tapped photo row.
                    DateGroupItem  dateGroupItem = (DateGroupItem) items.get(position - 1);

                    bundle.putString("media_day", dateGroupItem.getDateKey());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                    // Loading is shown here and dismissed in onActivityResult when V2PhotoActivity
                    // returns.
                    getHandlerActivity(V3PhotoFragment.this).showLoading();
                } else {
                    if (items.contains(tempItem)) {
                        PhotoItem item = (PhotoItem) tempItem;
                        if (item.isSelected()) {
                            item.setSelected(false);
                        } else {
                            item.setSelected(true);
                        }
                    }
                    getAdapter(V3PhotoFragment.this).notifyDataSetChanged();
                    int count = getSelectedCountOf(V3PhotoFragment.this);
                    // Compares the selection against the number of days, items.size()/2. For
                    // example, with 3 days and 1 selected, 6/2 = 3, so the label becomes the
                    // delete string plus "(1/3)". Once all 3 are selected, it reverts to
                    // delete_all.
                    if(count != (items.size()/2)){
                        deleteAllText.setText(getString(R.string.delete)+"("+count+"/"+(items.size()/2)+")");
                    }
                    else{
                        deleteAllText.setText(R.string.delete_all);
                    }
                }
            }
        });
    }

    /**
     * Runs after the fling animation on the rows queued by deleteSelectedItems, and finishes the
     * removal started there.
     */
    public DismissCallback dismissListener = new DismissCallback() {
        @Override
        public void onItemsDismissed(@NonNull ViewGroup listView, @NonNull FlingDismissListener.DismissItem[] itemCollection) {
            getAdapter(V3PhotoFragment.this).setCheckMode(false);
            // Must run before the rows are removed below, because it finds the selected days by
            // reading the selection flags and the header at i - 1 in items.
            deleteSelectedFromList(V3PhotoFragment.this,false);

            for(FlingDismissListener.DismissItem item : itemCollection){
                Object dismissedObj = item.item;
                if(dismissedObj instanceof BaseGroupItem){
                    // Removes the header and photo rows directly from items without a rebuild.
                    // mediaGroups was already updated by the call above.
                    items.remove(dismissedObj);
                }
            }

            quitText.setText(R.string.select);
            deleteAllText.setVisibility(View.INVISIBLE);
            // The notify is posted to handler5 and refreshList posts its own work there too, so
            // the list redraws first and visibility is updated from the smaller map afterwards.
            getHandlerOf(V3PhotoFragment.this).post(new Runnable() {
                @Override
                public void run() {
                    getAdapter(V3PhotoFragment.this).notifyDataSetChanged();
                }
            });
            refreshListOf(V3PhotoFragment.this);

        }
    };

    /**
     * Static accessors and forwarders taking the fragment explicitly, used by the anonymous
     * classes and the handler above to reach its fields and methods.
     */
    public static void deleteSelectedFromList(V3PhotoFragment instance, boolean isDeleteFromDevice) {
        instance.deleteSelectedMedia(isDeleteFromDevice);
    }

    public static AutoFitTextView getQuitText(V3PhotoFragment instance) {
        return instance.quitText;
    }

    public static BaseActivity getFragmentActivity(V3PhotoFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getHostActivity(V3PhotoFragment instance) {
        return instance.activity;
    }

    public static void removeMediaFileOf(V3PhotoFragment instance, MdMediaInfo mediaInfo) {
        instance.deleteMediaFile(mediaInfo);
    }

    public static BaseActivity getHostActivityForRemoval(V3PhotoFragment instance) {
        return instance.activity;
    }

    public static PinnedSectionListView getListView(V3PhotoFragment instance) {
        return instance.listView;
    }

    public static RelativeLayout getAddLayout(V3PhotoFragment instance) {
        return instance.addLayout;
    }

    public static void setupListViewOf(V3PhotoFragment instance) {
        instance.setupListView();
    }

    public static PhotoGroupAdapter getAdapter(V3PhotoFragment instance) {
        return instance.adapter;
    }

    public static BaseActivity getDismissActivity(V3PhotoFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getHandlerActivity(V3PhotoFragment instance) {
        return instance.activity;
    }

    public static int getSelectedCountOf(V3PhotoFragment instance) {
        return instance.countSelected();
    }

    public static AutoFitTextView getDeleteAllText(V3PhotoFragment instance) {
        return instance.deleteAllText;
    }

    public static BaseActivity getMonitorActivity(V3PhotoFragment instance) {
        return instance.activity;
    }

    public static void loadMediaOf(V3PhotoFragment instance) {
        instance.loadMedia();
    }

    public static void setupAdapterOf(V3PhotoFragment instance) {
        instance.setupAdapter();
    }

    public static HashMap getMediaGroupsOf(V3PhotoFragment instance) {
        return instance.mediaGroups;
    }

    /**
     * Replaces the fragment's map and returns the same map it was given.
     */
    public static HashMap setMediaGroupsOf(V3PhotoFragment instance, HashMap mediaGroups) {
        instance.mediaGroups = mediaGroups;
        return mediaGroups;
    }

    public static void rebuildItemsOf(V3PhotoFragment instance) {
        instance.rebuildItems();
    }

    public static void refreshListOf(V3PhotoFragment instance) {
        instance.refreshList();
    }

    public static Handler getHandlerOf(V3PhotoFragment instance) {
        return instance.handler5;
    }

    public static void selectAllOf(V3PhotoFragment instance) {
        instance.selectAll();
    }

    public static void deleteSelectedOf(V3PhotoFragment instance) {
        instance.deleteSelectedItems();
    }

    /**
     * Media without a uri are skipped. The rest are deleted by id and mime type through
     * MediaFiles.
     */
    public final void deleteMediaFile(MdMediaInfo info) {
        if (info.getUri() == null) {
            return;
        }
        MediaFiles.deleteMedia(getContext(), info.getId(), info.getMimeType());
    }


    /**
     * Runs on workHandler. It replaces any registered media monitor, lists the account's media
     * under its directory prefix, groups the images and videos by date, posts setupAdapter to
     * handler5, and registers a new monitor that watches mediaGroups.
     */
    public final void loadMedia() {
        // Unregisters first, so only the monitor created at the end of this call stays under
        // "TAG_Media_MONITOR".
        if (MonitorRegistry.get("TAG_Media_MONITOR") != null) {
            MonitorRegistry.unregister("TAG_Media_MONITOR");
        }

        XmAccount account = system.xmGetCurAccount();
        // If the account is gone, the method returns before posting setupAdapter or registering a
        // monitor, and the list stays empty.
        if (account == null)
            return;

        String fileDirectoryLink = "%s/%s/";
        String tag_360eyes = "_360eyes";
        String userName = account.getmUsername();
        // Builds "_360eyes/<username>/". For a username of "demo", the prefix passed to listMedia
        // is "_360eyes/demo/".
        String prefix = String.format(fileDirectoryLink, tag_360eyes, userName);

        List<MediaItem> mediaList = MediaFiles.listMedia(getContext(), prefix);

        for (MediaItem media : mediaList) {
            // Any media that is neither an image nor a video is left out of the groups and the
            // counts.
            if ((media.isImage() || media.isVideo())) {
                MdMediaInfo mediaInfo = new MdMediaInfo();
                mediaInfo.setUri(media.getUri());
                mediaInfo.setPath(UriPathUtil.getPath(getContext(), media.getUri()));
                mediaInfo.setMimeType(media.getMimeType());
                mediaInfo.setId(media.getId());
                mediaInfo.setTime(media.getDateModified());
                // transTime is the formatted date that addToGroup uses as the grouping key and
                // that DateKeyComparator parses.
                mediaInfo.setTransTime(DateTimeUtils.formatDate(media.getDateModified()));
                addToGroup(mediaInfo);
            }
        }

        // The adapter is built on handler5, away from workHandler, after all media have been
        // grouped.
        handler5.post(new Runnable() {
            @Override
            public void run() {
                setupAdapterOf(V3PhotoFragment.this);
            }
        });
        if (mediaGroups != null) {
            // The monitor is given the same mediaGroups map, and mediaObserver later takes the
            // monitor's map back as its own.
            MonitorRegistry.register("TAG_Media_MONITOR", mediaMonitor = new MediaMonitor(mediaGroups, getMonitorActivity(V3PhotoFragment.this)));
            mediaMonitor.addObserver(mediaObserver);
        }

    }

    /**
     * Appends to the list for the media's date key, creating that list on first use. Every list it
     * creates therefore holds at least one item.
     */
    public final void addToGroup(MdMediaInfo mediaInfo) {
        String groupName = mediaInfo.getTransTime();
        ArrayList<MdMediaInfo> groupMedias = mediaGroups.get(mediaInfo.getTransTime());
        if (groupMedias == null) {
            groupMedias = new ArrayList<MdMediaInfo>();
            groupMedias.add(mediaInfo);
            mediaGroups.put(mediaInfo.getTransTime(),groupMedias);
        } else {
            groupMedias.add(mediaInfo);
        }
    }

    /**
     * Uses the first non-null media of the already sorted list, which is the newest, as the cover.
     * If the current account check stops the loop, or that media's uri field is null, it falls
     * back to get(0)'s getUri(). An empty or null list yields a null uri.
     */
    public final CoverInfo buildGroupCover(ArrayList<MdMediaInfo> medias) {
        Uri uri = null;
        boolean isVideo = false;
        if (medias != null && medias.size() > 0) {
            for (MdMediaInfo media : medias) {
                // With no current account, the loop stops before picking anything and only the
                // get(0) fallback can set the cover.
                if (XmSysManager.getInstance().xmGetCurAccount() == null) {
                    break;
                }
                if(media == null){
                    continue;
                }
                uri = media.uri;
                isVideo = media.isVideo();
                break;
            }

            // Only sets isVideo to true here, so a value already set to true in the loop is kept.
            if (uri == null && medias.get(0) != null) {
                MdMediaInfo info = medias.get(0);
                uri = info.getUri();
                if (info.isVideo()) {
                    isVideo = true;
                }
            }
        }

        return new CoverInfo(uri, isVideo, false);
    }

    /**
     * Cover data passed by rebuildItems into each PhotoItem.
     */
    public class CoverInfo {
        public Uri uri;
        public boolean isVideo;
        public boolean selectable;
        public CoverInfo(Uri uri,boolean isVideo,boolean selectable){
            this.uri = uri;
            this.isVideo = isVideo;
            this.selectable = selectable;

        }
    }

    /**
     * Orders "yyyy-MM-dd" date keys newest first: a later date compares as -1, so it sorts ahead
     * of an earlier one.
     */
    public class DateKeyComparator implements Comparator {


        @Override
        public int compare(Object o1, Object o2) {
            String akey = (String)o1;
            String bkey = (String)o2;
            // A new SimpleDateFormat is created on every comparison instead of being shared.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date aDate = format.parse(akey);
                Date bDate = format.parse(bkey);
                if (aDate.getTime() > bDate.getTime()){
                    return -1;
                }
                if (aDate.getTime() < bDate.getTime()){
                    return 1;
                }
                return 0;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reached only when a key fails to parse; the first key is then reported as ordered
            // before the second.
            return -1;
        }
    }


    /**
     * Orders media newest first by getTime: the difference b minus a is positive when b is newer.
     * The long difference is narrowed to int before it is returned.
     */
    public class MediaTimeComparator implements Comparator {


        @Override
        public int compare(Object o1, Object o2) {

            MdMediaInfo a = (MdMediaInfo)o1;
            MdMediaInfo b = (MdMediaInfo)o2;
            long result = b.getTime()-a.getTime();
            return (int)result;
        }
    }

}

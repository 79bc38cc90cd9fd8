/*
 * Lists the signed-in account's stored photos and videos grouped by day, and lets the user delete
 * whole days. Once storage permission is present, setupListView loads MediaStore entries on
 * backgroundHandler into mediaMap (day string to media list), then posts initAdapter to handler.
 * initAdapter flattens the map into photoItems as a header PhotoItem followed by a PictureItem
 * tile for each day, newest day first. A MediaObservable over the map is registered so that later
 * updates rebuild the same list. In select mode, taps mark day tiles; confirming deletes their
 * media in the background and removes the rows through AlarmSelectionManager, whose listener also
 * drops the days from mediaMap.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.photo.V2PhotoActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.monitor.MediaObservable;
import com.pelrelio.monitor.MonitorRegistry;
import com.pelrelio.myutil.AppContext;
import com.pelrelio.myutil.TimeFormatUtil;
import permission.PermissionResultListener;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.myview.selection.AlarmSelectionManager;
import com.pelrelio.myview.selection.ListViewHost;
import com.pelrelio.myview.selection.SelectionListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.item.BaseItem;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.un.utila.file.FileUriUtil;
import com.un.utila.media.MediaEntry;
import com.un.utila.media.MediaStoreUtil;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystemManager;
import com.nordaren.utils.handler.WeakRefHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class V2PhotoFragment extends BaseFragment implements PermissionResultListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_v2_photo, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so that a storage permission result for request 109
        // reaches onPermissionResult; onDestroy unregisters it.
        hostActivity.addPermissionCallback(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a current account the host is closed and injection is skipped, so none of the
        // view fields here is set.
        if(xmSystem.xmGetCurAccount() == null) {
            hostActivity.finish();
            return;
        }

        ViewUtils.inject(this, view);

        titleView.setText(R.string.ablum);
        titleView.setOnClickListener(this);
        initTopBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats the account check so that setupListView and the views it uses are never reached
        // without an account.
        if(xmSystem.xmGetCurAccount() == null) {
            hostActivity.finish();
            return;
        }
        initBaseState();
        // Without storage access the list is built later from onPermissionResult under request
        // code 109; with access it is built now.
        if(!PermissionUtil.hasPermission(getActivity(), PermissionUtil.PermissionType.Storage)) {
            hostActivity.requestPermission(hostActivity, PermissionUtil.PermissionType.Storage, 109, true);
        }else {
            setupListView();
        }
        // If mediaMap is still empty when the posted check runs, the list and select button are
        // hidden; initAdapter repeats the check after loading.
        updateEmptyState() ;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        // Only set once loadMedia has run; the observable itself stays in MonitorRegistry until
        // the next loadMedia removes it.
        if(mediaObservable != null) {
            mediaObservable.deleteObserver(mediaObserver);
        }
        hostActivity.removePermissionCallback(this);
        super.onDestroy();
    }


    @ViewInject(R.id.v2_tv_title)
    private TextView titleView;
    @ViewInject(R.id.v2_photo_listv)
    private PinnedSectionListView photoListView;

    private PhotoListAdapter photoAdapter;
    private AlarmSelectionManager selectionManager;

    // 底部布局
    @ViewInject(R.id.v2_tv_addlayout)
    private RelativeLayout addLayout;
    @ViewInject(R.id.v2_tv_delete_all)
    private AutoFitTextView deleteAllView;
    @ViewInject(R.id.v2_tv_addbtn)
    private ImageView addButton;
    @ViewInject(R.id.tv_quit)
    private AutoFitTextView selectButton;

    private PwInfoDialog infoDialog ;

    private MediaObservable mediaObservable ;

    /**
     * Message 101 is the only one acted on; it comes from onPermissionResult and starts the list
     * load on the fragment passed in.
     */
    private static class PhotoHandler extends WeakRefHandler<V2PhotoFragment> {

        public PhotoHandler(V2PhotoFragment v) {
            super(v);
        }

        @Override
        public void handleMessage(V2PhotoFragment v, Message msg) {
            if(msg.what == 101) {
                v.setupListView();
                v.updateEmptyState() ;
            }
        }
    }

    /**
     * Always alternates header and tile: even indexes hold a PhotoItem for a day and the next odd
     * index holds its PictureItem. So size / 2 is the day count, and a tile's header sits at
     * position - 1.
     */
    List<BaseItem> photoItems = new ArrayList<>(); // 图集界面展示数据
    /**
     * Keys are day strings from TimeFormatUtil.formatDay; addMediaInfo only creates a list
     * together with its first entry, so each list holds at least one item.
     */
    private HashMap<String, ArrayList<MdMediaInfo>> mediaMap = new HashMap<>(); // 调用传递数据
    /**
     * Set to true when a load starts and never back to false, so a later permission grant cannot
     * start a second load.
     */
    boolean loading = false ;

    /**
     * As built by findThumbnail, selected is always false.
     */
    private class ThumbnailInfo {

        Uri uri;
        boolean isVideo;
        boolean selected ;
        ThumbnailInfo(Uri uri, boolean isVideo, boolean selected) {
            this.uri = uri ;
            this.isVideo = isVideo ;
            this.selected = selected ;
        }
    }

    private Observer mediaObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Replacing mediaMap and rebuilding photoItems is posted to handler, so it runs on
            // that handler's thread whichever thread notified.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(o == null)
                        return;
                    // Takes the observable's map as the new source of days; later deletions and
                    // empty-state checks use this map.
                    mediaMap = ((MediaObservable)o).getMediaMap();
                    buildPhotoItems();
                    // The adapter refresh is posted again, so it runs only after photoItems has
                    // been refilled in place.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            photoAdapter.notifyDataSetChanged();
                            updateEmptyState() ;
                        }
                    });
                }
            });
        }
    };

    SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onItemsRemoved(ViewGroup v, AlarmSelectionManager.SelectionItem[] selectedItems) {
            photoAdapter.setSelectMode(false);


            // Must run before the loop below, because it finds each selected day through the
            // header just before its tile in photoItems; with thread false it only drops that day
            // from mediaMap.
            deleteSelectedItems(false);
            // Drops each removed BaseItem from photoItems, headers and tiles alike.
            for(AlarmSelectionManager.SelectionItem i : selectedItems) {
                if(i.item instanceof BaseItem) {
                    photoItems.remove(i.item);
                }
            }

            selectButton.setText(R.string.select);
            deleteAllView.setVisibility(View.INVISIBLE);
            Log.i("PwLog", "onDismiss.") ;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    photoAdapter.notifyDataSetChanged();
                }
            }) ;
            // mediaMap has lost the deleted days by now, so a list with every day deleted hides
            // itself.
            updateEmptyState() ;
        }
    };

    private Handler handler = new PhotoHandler(this);

    private void setupListView() {
        // Marked before the background load so that onPermissionResult does not queue a second
        // one.
        loading = true ;
        // Reading MediaStore runs on backgroundHandler; loadMedia posts adapter creation back to
        // handler when it finishes.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                hostActivity.showLoading();
                loadMedia() ;
                hostActivity.hideLoading();
            }
        });
        // selectionListener is handed to the manager here, together with a host wrapping the list
        // view.
        selectionManager = new AlarmSelectionManager(new ListViewHost(photoListView), selectionListener) ;

        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BaseItem item = photoItems.get(position);
                if (item instanceof PictureItem) {

                    // In select mode a tap toggles the tile; otherwise it opens that day's viewer.
                    if (photoAdapter == null || photoAdapter.isSelectMode()) {

                        if (photoItems.contains(item)) {

                            PictureItem pi = (PictureItem) item;
                            if (pi.isSelected()) {

                                pi.setSelected(false);
                            } else {

                                pi.setSelected(true);
                            }
                        }
                        photoAdapter.notifyDataSetChanged();

                        int countDelect = countSelected();
                        // Compares the selected tiles with the day count: with 3 days and 1
                        // selected, the label becomes the delete text plus (1/3); with all 3
                        // selected, it switches to delete_all.
                        if (countDelect != (photoItems.size() / 2)) {
                            deleteAllView.setText(getString(R.string.delete) + "(" + countDelect + "/" + (photoItems.size() / 2) + ")");
                        } else {
                            deleteAllView.setText(R.string.delete_all);
                        }
                    } else {

                        Intent intent = new Intent(hostActivity, V2PhotoActivity.class);
                        Bundle bundle = new Bundle();
                        // The header one row above the tapped tile supplies the day key passed as
                        // media_day.
                        bundle.putString("media_day", ((PhotoItem) photoItems.get(position-1)).getDay());
                        intent.putExtras(bundle);
                        // Request code 100 is only passed on to the superclass in
                        // onActivityResult.
                        startActivityForResult(intent, 100);
                        hostActivity.applyEnterTransition();
                    }
                }
            }
        });
    }

    private int countSelected() {
        int count = 0;
        for (BaseItem bi : photoItems) {

            if (bi instanceof PictureItem) {

                PictureItem pictureItem = (PictureItem) bi;
                if (pictureItem.isSelected()) {

                    count++;
                }
            }
        }
        return count;
    }

    private void selectAll() {

        for (BaseItem bi : photoItems) {

            if (bi instanceof PictureItem) {

                PictureItem pictureItem = (PictureItem) bi;
                pictureItem.setSelected(true);
            }

        }
    }
    private void deselectAll() {

        for (BaseItem bi : photoItems) {

            if (bi instanceof PictureItem) {

                PictureItem pictureItem = (PictureItem) bi;
                pictureItem.setSelected(false);
            }

        }
    }
    private void buildPhotoItems() {
        photoItems.clear();
        // Copied to an array so that the day keys can be sorted newest first with
        // DayStringComparator.
        Object[] set = mediaMap.keySet().toArray();

        Arrays.sort(set, new DayStringComparator());
        // 每个日期依次添加一个标题项和一个图集项
        for (int i = 0; i < set.length; i++) {
            Log.i("PwLog", "init Item key.length:" + set.length);
            String sz = (String) set[i];
            Comparator cp = new MediaTimeComparator();
            ArrayList<MdMediaInfo> pic = mediaMap.get(set[i]);
            // Sorted newest first, so pic.get(0) is the latest item of the day and gives both the
            // header time and the thumbnail.
            Collections.sort(pic, cp);
            String timeText = this.hostActivity.getString(R.string.the_last_picture_happened_at) + TimeFormatUtil.formatTime(pic.get(0).getTime());
            photoItems.add(new PhotoItem(sz, timeText));
            ThumbnailInfo info = findThumbnail(pic) ;
            // Each tile starts unselected, so rebuilding the list clears any current selection.
            photoItems.add(new PictureItem(pic.size(), info.uri, info.isVideo, info.selected)) ;
        }
        Log.i("PwLog", "mPhotoItem size = " + photoItems.size());
    }
    /*
    主要告知适配器数据更新，加载适配器等必要步骤并且检查列表可展示状态
     */
    private void initAdapter() {
        Log.i("PwLog", "initAdapter");

        // buildPhotoItems clears and refills the existing photoItems object, and the observer
        // later refills that same object given to the adapter.
        buildPhotoItems() ;
        photoAdapter = new PhotoListAdapter(photoItems);
        Log.i("PwLog", "mPhotoItem size = " + photoItems.size());
        photoListView.setAdapter(photoAdapter);
        updateEmptyState() ;
    }

    /**
     * Any earlier observable under the same registry key is removed before a new one is built from
     * the fresh map.
     */
    private void loadMedia() {
        if (MonitorRegistry.get("TAG_Media_MONITOR") != null)
            MonitorRegistry.remove("TAG_Media_MONITOR");
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            return;
        }

        String photoPath = String.format("%s/%s/", "_360eyes", account.getmUsername());
        for (MediaEntry item : MediaStoreUtil.query(getContext(), photoPath)) {
            // Only image and video entries enter mediaMap; each is grouped under the day string
            // formatted from its time.
            if (item.isImage() || item.isVideo()) {
                MdMediaInfo info = new MdMediaInfo();
                info.setUri(item.getUri());
                info.setPath(FileUriUtil.getPath(getContext(), item.getUri()));
                info.setMimeType(item.getMimeType());
                info.setId(item.getId());
                info.setTime(item.getTime());
                info.setTransTime(TimeFormatUtil.formatDay(item.getTime()));
                addMediaInfo(info);
            }

        }

        // Adapter setup is posted to handler because this method runs on backgroundHandler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initAdapter();
            }
        });

        if (mediaMap != null) {
            mediaObservable = new MediaObservable(mediaMap,hostActivity) ;
            MonitorRegistry.put("TAG_Media_MONITOR", mediaObservable);
            // From here on, changes reported by the observable reach mediaObserver, which rebuilds
            // the list.
            mediaObservable.addObserver(mediaObserver);
        }
    }



    private void addMediaInfo(MdMediaInfo info) {
        Log.i("PwLog", "called with: info = [" + info.getTransTime() + "]");
        ArrayList<MdMediaInfo> pictures = mediaMap.get(info.getTransTime());
        if (pictures == null) {
            pictures = new ArrayList<>();
            pictures.add(info);
            mediaMap.put(info.getTransTime(), pictures);
        } else {
            pictures.add(info);
        }
    }

    @Override
    public void onPermissionResult(boolean success, int requestCode) {

        // A load is triggered through message 101 only when request 109 is granted and no load has
        // started yet.
        if(requestCode == 109 && success && !loading) {
            handler.sendEmptyMessage(101) ;
        }
    }

    private void initTopBar() {
        //底部布局
        deleteAllView.setSingleLine();
        // addLayout is shown here, but its click handler is set only by updateEmptyState once
        // media exists.
        addLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        selectButton.setSingleLine();

        selectButton.setText(AppContext.getInstance().getContext().getResources().getString(R.string.select));

        deleteAllView.setOnClickListener(this);
    }

    /**
     * Picks the first non-null entry of an already sorted list. If there is no current account,
     * the loop stops at once and items.get(0) is used instead. An empty or null list yields a null
     * uri and isVideo false.
     */
    private ThumbnailInfo findThumbnail(ArrayList<MdMediaInfo> items) {
        Uri thumbnail = null;
        boolean isVideo = false ;
        if(items != null && items.size() > 0) {
            for (MdMediaInfo mi : items) {
                if (XmSystemManager.getInstance().xmGetCurAccount() == null) break;
                if (mi == null) continue;

                thumbnail = mi.uri;
                isVideo = mi.isVideo() ;
                break;
            }
            if(thumbnail == null) {
                MdMediaInfo mi = items.get(0) ;
                thumbnail = mi.getUri() ;
                if (mi.isVideo()) {
                    isVideo = true ;
                }
            }
        }
        return new ThumbnailInfo(thumbnail, isVideo, false) ;
    }

    private void toggleSelectMode() {

        // Selection is cleared on every toggle, even when there is no adapter yet.
        deselectAll();
        if(photoAdapter == null) {
            return;
        }
        // Entering select mode resets the delete label to delete_all, which onClick treats as a
        // request to delete everything.
        if(!photoAdapter.isSelectMode()) {
            photoAdapter.setSelectMode(true);

            selectButton.setText(R.string.cancel);

            //底部布局
            deleteAllView.setText(R.string.delete_all);
            deleteAllView.setVisibility(View.VISIBLE);

            photoAdapter.notifyDataSetChanged();
        } else {
            photoAdapter.setSelectMode(false);
            selectButton.setText(R.string.select);

            deleteAllView.setVisibility(View.INVISIBLE);

            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.v2_tv_addlayout:
                toggleSelectMode();

                break;
            case R.id.v2_tv_delete_all:
                // The label reads delete_all right after entering select mode or when every day is
                // selected. Either way the dialog opens, and if nothing is selected its OK handler
                // selects all days.
                if(deleteAllView.getText().toString().equals(AppContext.getInstance().getContext().getResources().getString(R.string.delete_all))) {
                    showDeleteDialog();
                    break;
                }
                else {
                    int totalselect = countSelected();
                    if (totalselect == 0) {
                        return;
                    } else {
                        showDeleteDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        infoDialog = hostActivity.createInfoDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null, null, new DialogOkListener() {
            @Override
            public void onOk() {
                // With no tile selected, confirming deletes every day.
                if(countSelected() == 0) {
                    selectAll();
                }
                confirmDelete();
            }
        }, null) ;
        infoDialog.show() ;
    }

    /**
     * With thread true, the media of each selected day is deleted from MediaStore on
     * backgroundHandler and mediaMap is left untouched; with thread false, only the day's key is
     * removed from mediaMap. A day whose key is missing from mediaMap stops the whole scan.
     */
    private void deleteSelectedItems(boolean thread) {
        if(photoItems.size() > 0) {
            for (int j = 0; j < photoItems.size(); j++) {
                BaseItem item = photoItems.get(j);
                if (item instanceof PictureItem && ((PictureItem) item).isSelected()) {

                    // 获取要操作的图集时间所对应的数据列表
                    String itemKey = ((PhotoItem) photoItems.get(j - 1)).getDay();
                    final ArrayList<MdMediaInfo> items = mediaMap.get(itemKey);

                    if(items == null)
                        return ;
                    if(!thread) {
                        mediaMap.remove(itemKey) ;
                    }else {
                        if (items != null) {
                            backgroundHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hostActivity.showLoading();
                                    for (MdMediaInfo mediaInfo : items) {
                                        // 删除这条图集时间对应的所有数据
                                        deleteMedia(mediaInfo);
                                    }
                                    hostActivity.hideLoading();
                                }
                            });
                        }
                    }
                }
            }
        }
    }
    private void confirmDelete() {

        // Deletes the stored media first, while photoItems still holds every selected tile and its
        // header.
        deleteSelectedItems(true) ;
        ArrayList<AlarmSelectionManager.SelectionItem> selectedItems = new ArrayList<>() ;
        if (photoItems.size() > 0) {
            for (int i = 0; i < photoItems.size(); i++) {
                BaseItem item = photoItems.get(i);
                if (item instanceof PictureItem && ((PictureItem) item).isSelected()) {
                    // Each selected tile at i is paired with its header at i - 1 so that both rows
                    // are removed together; for 2 selected days, 4 items are passed on.
                    selectedItems.add(new AlarmSelectionManager.SelectionItem(i, photoItems.get(i))) ;
                    selectedItems.add(new AlarmSelectionManager.SelectionItem(i - 1, photoItems.get(i - 1))) ;
                }
            }
            selectionManager.removeItems(selectedItems) ;
        }

    }
    private void deleteMedia(MdMediaInfo info) {

        // Entries without a uri are skipped; deletion goes by MediaStore id and MIME type.
        if (info.getUri() != null) {
            MediaStoreUtil.delete(getContext(), info.getId(), info.getMimeType());
        }
    }

    private void updateEmptyState() {

        // Posted to handler so that callers on either thread can use it; mediaMap, not photoItems,
        // decides emptiness.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mediaMap.size() <= 0) {
                    selectButton.setVisibility(View.INVISIBLE);
                    photoListView.setVisibility(View.GONE);

                    // With no media the layout is not clickable, so select mode cannot be entered.
                    addLayout.setOnClickListener(null);
                }else {
                    selectButton.setVisibility(View.VISIBLE);
                    photoListView.setVisibility(View.VISIBLE);

                    addLayout.setOnClickListener(V2PhotoFragment.this);
                }
            }
        }) ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    用于排列时间顺序的比较
    */
    private class DayStringComparator implements Comparator {

        /**
         * Day keys are parsed as yyyy-MM-dd and compared in reverse, so a later day sorts before
         * an earlier one; a key that fails to parse makes the result -1.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            String item1 = (String) lhs;
            String item2 = (String) rhs;
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date t1 = df.parse(item1);
                Date t2 = df.parse(item2);
                return t1.getTime() > t2.getTime() ? -1 : t1.getTime() < t2.getTime() ? 1 : 0;
            } catch (ParseException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /*
    用于排列同一时间中，图片的降序排列
     */
    private class MediaTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            MdMediaInfo item1 = (MdMediaInfo) lhs;
            MdMediaInfo item2 = (MdMediaInfo) rhs;

            // Subtracts the lhs time from the rhs time, so a newer item gives a negative result
            // and sorts first; times 5000 and 3000 give 3000 - 5000 = -2000.
            return (int) (item2.getTime() - item1.getTime());
        }
    }

}

/*
 * Shows a grid of the media for one day, read from a media monitor looked up in MonitorRegistry by
 * a tag. Tapping an item opens it in a viewer. An edit mode lets the user select items and delete
 * them. The monitor's observer rebuilds the list and adapter when the media changes; onCreate
 * registers it and onDestroy removes it. selectedItems and the adapter's selection are changed
 * together through toggleSelected, while allSelected and editMode decide the labels of the
 * select-all and title buttons. Deletion runs on a worker thread, then posts a MediaEvent with the
 * remaining list and closes the screen once the day is empty.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;

import gallery.MediaGridAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import bus.EventBus;

import events.MediaEvent;

import app.media.MediaFiles;

import devicemonitor.MediaMonitor;
import devicemonitor.MonitorRegistry;

public class V2PhotoActivity extends BaseActivity {

  /**
   * True after select-all is turned on, or when the number selected equals the list size; the
   * select-all button shows the inverse label while it is true.
   */
  public boolean allSelected = false;
  public TextView deleteView;
  public TextView checkAllView;
  public AutoFitTextView titleNextView;
  public MediaGridAdapter mediaAdapter;
  public GridView gridView;
  public MediaMonitor mediaMonitor;
  public String mediaDay;
  /**
   * While false, a tap opens the viewer; while true, a tap toggles selection. Only toggleEditMode
   * changes it.
   */
  public boolean editMode = false;
  public PwInfoDialog pwInfoDialog;
  public boolean pendingFlag = false;
  public IXmFilePlayCtrl filePlayCtrl;
  /**
   * The items chosen in edit mode. The delete button and deleteSelected act on exactly these.
   */
  public ArrayList<MdMediaInfo> selectedItems = new ArrayList<MdMediaInfo>();
  public ArrayList<MdMediaInfo> mediaList = new ArrayList<MdMediaInfo>();
  public Observer mediaObserver = new Observer() {
    @Override
    public void update(Observable o, Object arg) {
      // The rebuild is posted to uiHandler so that the list and adapter are replaced on the
      // handler's thread, which the views are touched from.
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          if (o == null) {
            return;
          }
          reloadMediaList();
          // reloadMediaList assigns a new list reference to mediaList, so a fresh adapter is built
          // over it instead of refreshing the old one.
          mediaAdapter = new MediaGridAdapter(V2PhotoActivity.this, xmSystem.xmGetCurAccount().getmUserId(), mediaList);
          mediaAdapter.getCount();
          gridView.setAdapter(mediaAdapter);
          mediaAdapter.notifyDataSetChanged();
        }
      });
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_v2_photo);
    // Without a current account there is no user id for the adapter, so the screen closes before
    // reading any media.
    if (xmSystem.xmGetCurAccount() == null) {
      finish();
      return;
    }
    // mediaDay keys every monitor lookup and is passed on to the viewer and to the MediaEvent.
    mediaDay = getIntent().getStringExtra("media_day");
    filePlayCtrl = xmSystem.xmGetFilePlayController();
    mediaMonitor = (MediaMonitor) MonitorRegistry.get("TAG_Media_MONITOR");
    // With no registered monitor, mediaList keeps the empty list from its initializer, and
    // initView still builds an adapter over it.
    if (mediaMonitor != null) {
      mediaMonitor.addObserver(mediaObserver);
      mediaList = mediaMonitor.getMediaList(mediaDay);
      reloadMediaList();
    }
    initView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mediaMonitor != null) {
      mediaMonitor.deleteObserver(mediaObserver);
    }
  }

  @Override
  public void onViewClicked(int id) {
    switch (id) {
      case R.id.btn_bar_back://返回
      {
        finish();
        applyExitTransition();
      }
      break;
      case R.id.btn_common_title_next://编辑
      {
        toggleEditMode();
      }
      break;
      default:
        break;
    }
  }

  private void initView() {
    setBarTitleText("");
    titleNextView = (AutoFitTextView) bindClickListener(R.id.btn_common_title_next);
    bindClickListener(R.id.btn_bar_back);

    titleNextView.setVisibility(View.VISIBLE);
    titleNextView.setText(R.string.select);

    gridView = (GridView) this.findViewById(R.id.gridview_photo);

    deleteView = (TextView) findViewById(R.id.tv_photo_delete);
    checkAllView = (TextView) findViewById(R.id.tv_photo_checkall);

    deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Delete only asks for confirmation when something is selected; the dialog's OK runs
        // deleteSelected.
        if (selectedItems != null && selectedItems.size() > 0) //只有选中的时候删除有效
        {
          pwInfoDialog = createPwDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null, null, new DialogOkListener() {
            @Override
            public void onClick() {
              deleteSelected();
            }
          }, null);
          pwInfoDialog.show();
        }
      }
    });

    checkAllView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flag flips first. When it turns on, a partial selection is cleared so that toggling
        // every item selects all of them. For example, 2 of 5 chosen becomes 0, then 5 toggles
        // give 5 selected.
        allSelected = !allSelected;
        if (allSelected) {
          if (selectedItems.size() < mediaList.size()) {
            if (selectedItems.size() > 0) {
              selectedItems.clear();
              mediaAdapter.clearSelection();
            }
          }
          for (int i = 0; i < mediaList.size(); ++i) {
            toggleSelected(mediaList.get(i));
            mediaAdapter.setDisplayMode(2);
          }
          allSelected = true;
          checkAllView.setText(R.string.inverse);
        } else {
          // Every item is toggled again, which empties a full selection.
          for (int i = 0; i < mediaList.size(); ++i) {
            toggleSelected(mediaList.get(i));
            mediaAdapter.setDisplayMode(1);
          }
          allSelected = false;
          checkAllView.setText(R.string.select_all);
        }
        if (selectedItems.size() == 0) {
          setBarTitleText("");
        } else {
          // The title is the chosen-label text, then the count, then the pieces-label text. For
          // example, 3 selected gives that prefix, "3", then the suffix.
          setBarTitleText(getContext().getString(R.string.choosed) + selectedItems.size() + getContext().getString(R.string.pieces));
        }
      }
    });

    if (xmSystem.xmGetCurAccount() == null) {
      finish();
      return;
    }
    // The adapter is built even when the day has no media, so the select controls always have an
    // adapter to work on.
    if (mediaList != null) {
      mediaAdapter = new MediaGridAdapter(this, xmSystem.xmGetCurAccount().getmUserId(), mediaList);
    }
    gridView.setAdapter(mediaAdapter);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editMode) {
          // Request code 100 is what onActivityResult checks to react when the viewer returns.
          Intent intent = new Intent(V2PhotoActivity.this, MediaShowActivity.class);
          Bundle bundle = new Bundle();
          bundle.putString("media_day", mediaDay);
          bundle.putInt("media_position", position);
          intent.putExtras(bundle);
          startActivityForResult(intent, 100);
          applyEnterTransition();
        } else {
          // The item comes from the clicked adapter. After the toggle, the select-all label
          // follows whether the count equals the list size; for example, 4 of 4 shows the inverse
          // label.
          MdMediaInfo mif = (MdMediaInfo) parent.getAdapter().getItem(position);
          toggleSelected(mif);
          mediaAdapter.setDisplayMode(2);
          if (selectedItems.size() == 0) {
            setBarTitleText("");
          } else {
            setBarTitleText(getContext().getString(R.string.choosed) + selectedItems.size() + getContext().getString(R.string.pieces));
          }
          if (selectedItems.size() == mediaList.size()) {
            allSelected = true;
            checkAllView.setText(R.string.inverse);

          } else {
            allSelected = false;
            checkAllView.setText(R.string.select_all);
          }
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The monitor is read again instead of mediaList, because items may be deleted in the viewer.
    // A null or empty list for the day closes this screen too.
    if (requestCode == 100) {
      //本地照片删空了，退出
      if (mediaMonitor.getMediaList(mediaDay) == null || mediaMonitor.getMediaList(mediaDay).size() <= 0) {
        finish();
        applyExitTransition();
      }
    }
  }

  public final void reloadMediaList() {
    if (mediaList != null) {
      mediaList.size();
    }

    // mediaList ends up as the monitor's list for the day, or an empty list when it returns none.
    mediaList = mediaMonitor.getMediaList(mediaDay);
    if (mediaList == null) {
      mediaList = new ArrayList<>();
    }
  }

  /**
   * Entering edit mode shrinks the grid for the toolbar and switches the adapter to mode 1.
   * Leaving undoes a full selection, clears both selection stores, and returns to mode 0 with the
   * toolbar hidden.
   */
  public final void toggleEditMode() {
    if (!editMode) {
      shrinkGridForToolbar();
      mediaAdapter.setDisplayMode(1);
      editMode = true;
      titleNextView.setText(R.string.cancel);
      deleteView.setVisibility(View.VISIBLE);
      checkAllView.setVisibility(View.VISIBLE);
    } else {
      if (allSelected) {
        // Toggling each item clears the adapter's per-item selection before the lists are cleared
        // below.
        for (int i = 0; i < mediaList.size(); ++i) {
          toggleSelected(mediaList.get(i));
          mediaAdapter.setDisplayMode(1);
        }
        allSelected = false;
        checkAllView.setText(R.string.select_all);
      }
      resetGridLayout();
      selectedItems.clear();
      mediaAdapter.clearSelection();
      setBarTitleText("");
      mediaAdapter.setDisplayMode(0);
      editMode = false;
      titleNextView.setText(R.string.select);
      deleteView.setVisibility(View.GONE);
      checkAllView.setVisibility(View.GONE);
      for (int i = 0; i < selectedItems.size(); ++i) {
        toggleSelected(selectedItems.get(i));
      }
    }
    // Setting the adapter again makes the grid rebuild its cells under the new display mode.
    gridView.setAdapter(mediaAdapter);
  }

  // Lets the grid fill its parent again once the edit toolbar is hidden
  public final void resetGridLayout() {
    LinearLayout.LayoutParams lp =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    gridView.setLayoutParams(lp);
  }

  public final void deleteSelected() {
    showLoading();
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Each selected item is deleted through MediaFiles by id and MIME type on this worker
        // thread.
        for (MdMediaInfo mdMediaInfo : selectedItems) {
          MediaFiles.deleteMedia(getContext(), mdMediaInfo.getId(), mdMediaInfo.getMimeType());
        }
        // removeAll matches items with equals, so the items removed from the day's list are those
        // equal to the deleted ones.
        mediaList.removeAll(selectedItems);

        // Leaving edit mode touches views, so it is posted to the UI thread. That step also clears
        // selectedItems.
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            setBarTitleText("");
            toggleEditMode();
          }
        });
        // The event carries mediaList after the removal, so listeners receive what remains for the
        // day.
        postMediaChanged(mediaDay);
        // Deleting the last item of the day closes the screen.
        if (mediaList.size() <= 0) {
          finish();
          applyExitTransition();
        }
        dismissLoading();
      }
    }).start();
  }

  private void postMediaChanged(String mediaDay) {
    MediaEvent event = new MediaEvent();
    event.setMediaList(mediaList);
    event.setMediaDay(mediaDay);
    EventBus.getInstance().post(event);
  }


  /**
   * selectedItems and the adapter's selection change together. A null item is ignored, and calling
   * this twice with the same item restores the earlier state.
   */
  public final void toggleSelected(MdMediaInfo mediaInfo) {
    if (mediaInfo != null) {
      if (selectedItems.contains(mediaInfo)) {
        selectedItems.remove(mediaInfo);
      } else {
        selectedItems.add(mediaInfo);
      }
      mediaAdapter.toggleSelection(mediaInfo);
    }
  }

  // Makes room below the grid for the delete / select-all bar
  public final void shrinkGridForToolbar() {
    ViewGroup.LayoutParams lp = gridView.getLayoutParams();
    // The toolbar's height is taken from the grid. For example, a 1200 px grid and a 120 px
    // select-all view give 1080 px.
    lp.height = (gridView.getHeight() - checkAllView.getHeight());
    gridView.setLayoutParams(lp);
  }
}

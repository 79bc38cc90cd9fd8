/*
 * Keeps a map from a formatted date to the media items of that date and tells observers when it
 * changes. An EventBus subscriber, registered in the constructor and removed in release, receives
 * capture and media events on the main thread. A capture event with the matching action adds the
 * new file under its date, and a delete event replaces or drops a date's list. Both event handlers
 * notify observers after handling any event, matching or not.
 */
package devicemonitor;

import android.content.Context;
import android.net.Uri;

import app.media.MediaFiles;
import app.media.MediaItem;

import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myutil.DateTimeUtils;

import bus.EventBus;
import events.CaptureEvent;
import events.MediaEvent;
import uriutil.UriPathUtil;
import debuglog.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaMonitor extends MonitorBase {
    public Context context;
    public HashMap<String, ArrayList<MdMediaInfo>> mediaMap;
    public MediaMonitor.EventSubscriber subscriber;

    /**
     * The map passed in is stored as it is, so changes made here are visible to the caller's map
     * and the reverse.
     */
    public MediaMonitor(HashMap<String, ArrayList<MdMediaInfo>> mediaMap, Context appContext) {
        this.subscriber = new MediaMonitor.EventSubscriber();
        this.context = appContext.getApplicationContext();
        this.mediaMap = mediaMap;
        this.registerEventBus();
    }

    private void notifyChanged() {
        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Registration is skipped when the context is null; release applies the same check before
     * unregistering.
     */
    private void registerEventBus() {
        if (this.context != null) {
            EventBus.getInstance().register(this.subscriber);
            DebugLogger.log("[XmMediaMonitor]init() called.");
        }
    }

    /**
     * An empty list removes the date's entry rather than storing an empty one, so getMediaList
     * returns null for that date.
     */
    public void setMediaList(ArrayList<MdMediaInfo> mediaList, String date) {
        if (mediaList.size() > 0) {
            this.mediaMap.put(date, mediaList);
        } else {
            this.mediaMap.remove(date);
        }

    }

    /**
     * A null uri, or a uri that MediaFiles cannot resolve to an item, is ignored. Otherwise the
     * item is filed under the date formatted from its modification time. A date that already has a
     * list gets the item at index 0, so the newest capture comes first.
     */
    public void addCapturedMedia(Uri uri) {
        if (uri == null) {
        } else {
            MediaItem mediaItem = MediaFiles.getMediaItem(this.context, uri);
            if (mediaItem == null) {
            } else {
                MdMediaInfo info = new MdMediaInfo();
                info.setUri(uri);
                info.setId(mediaItem.getId());
                info.setMimeType(mediaItem.getMimeType());
                info.setPath(UriPathUtil.getPath(this.context, uri));
                info.setTime(mediaItem.getDateModified());
                info.setTransTime(DateTimeUtils.formatDate(mediaItem.getDateModified()));
                ArrayList<MdMediaInfo> mediaList = (ArrayList) this.mediaMap.get(info.getTransTime());
                if (mediaList == null) {
                    mediaList = new ArrayList();
                    mediaList.add(info);
                    this.mediaMap.put(info.getTransTime(), mediaList);
                } else {
                    mediaList.add(0, info);
                }

            }
        }
    }

    @Override
    public void release() {
        if (this.context != null && this.subscriber != null) {
            EventBus.getInstance().unregister(this.subscriber);
        }

    }

    public HashMap<String, ArrayList<MdMediaInfo>> getMediaMap() {
        return this.mediaMap == null ? null : this.mediaMap;
    }

    public ArrayList<MdMediaInfo> getMediaList(String date) {
        if (this.mediaMap == null) {
            return null;
        } else {
            ArrayList mediaList = (ArrayList) this.mediaMap.get(date);
            return mediaList == null ? null : mediaList;
        }
    }

    public class EventSubscriber {
        public EventSubscriber() {
        }

        @Subscribe(
                threadMode = ThreadMode.MAIN
        )
        public void onMessageEvent(CaptureEvent event) {
            // Any other capture action skips the insert but still notifies observers below.
            if (event.getAction().equals("com._360eyes.new_capture")) {
                Uri uri = event.getUri();
                MediaMonitor.this.addCapturedMedia(uri);
            }

            MediaMonitor.this.notifyChanged();
        }

        @Subscribe(
                threadMode = ThreadMode.MAIN
        )
        public void onMessageEvent(MediaEvent event) {
            if (event.getAction().equals("delete_media")) {
                MediaMonitor.this.setMediaList(event.getMediaList(), event.getDate());
            }

            MediaMonitor.this.notifyChanged();
        }
    }
}

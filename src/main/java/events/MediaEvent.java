package events;

import com.pelrelio.model.MdMediaInfo;

import java.util.ArrayList;

/** Posted on EventBus after media of one day were deleted: that day's remaining list. */
public class MediaEvent {
    public static final String ACTION_DELETE = "delete_media";
    public ArrayList<MdMediaInfo> mediaList;
    public String date;

    /**
     * The same action for every instance.
     */
    public String getAction() {
        return ACTION_DELETE;
    }

    /**
     * Returns the list as it was set, not a copy.
     */
    public ArrayList<MdMediaInfo> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MdMediaInfo> mediaList) {
        this.mediaList = mediaList;
    }

    /** The day (its formatted date) whose list this is. */
    public String getDate() {
        return date;
    }

    /**
     * setMediaDay and setTransTime both write the same date field, so the later call wins.
     */
    public void setMediaDay(String date) {
        this.date = date;
    }

    public void setTransTime(String date) {
        this.date = date;
    }
}

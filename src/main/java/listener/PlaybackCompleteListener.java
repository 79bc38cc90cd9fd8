package listener;

import com.nordaren.core.model.XmRemotePlayOver;

public interface PlaybackCompleteListener {
    void onPlayOver(XmRemotePlayOver playOver);

    /**
     * Another name for onPlayOver, the only method an implementation writes.
     */
    default void onPlaybackComplete(XmRemotePlayOver playOver) { onPlayOver(playOver); }
}

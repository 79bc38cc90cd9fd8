package app.calviza.voice.encoder;

/**
 * Both methods run on the player's own thread, not the caller's.
 */
public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}

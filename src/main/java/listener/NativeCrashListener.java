package listener;

public interface NativeCrashListener {
    void onNativeCrash(String errMsg);
}

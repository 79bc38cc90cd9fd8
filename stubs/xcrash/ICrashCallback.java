// Stands in for xCrash (xcrash.ICrashCallback), the native crash collector: no native library runs here.
package xcrash;

public interface ICrashCallback {
    void onCrash(String logPath, String emergency) throws Exception;
}

// Stands in for xCrash (xcrash.XCrash), the native crash collector: no native library runs here, so
// init only keeps its parameters and reports success; no crash log is ever written.
package xcrash;

import android.content.Context;

public class XCrash {
    public static InitParameters params;

    public static int init(Context context, InitParameters parameters) {
        params = parameters;
        return 0;
    }

    public static class InitParameters {
        public String appVersion;
        public String logDir;

        public InitParameters a(ICrashCallback callback) { return this; }

        public InitParameters b(int count) { return this; }

        public InitParameters c(boolean enabled) { return this; }

        public InitParameters d(String appVersion) { this.appVersion = appVersion; return this; }

        public InitParameters e(ICrashCallback callback) { return this; }

        public InitParameters f(int count) { return this; }

        public InitParameters g(int count) { return this; }

        public InitParameters h(boolean enabled) { return this; }

        public InitParameters i(String logDir) { this.logDir = logDir; return this; }

        public InitParameters j(int ms) { return this; }

        public InitParameters k(ICrashCallback callback) { return this; }

        public InitParameters l(int count) { return this; }

        public InitParameters m(int count) { return this; }

        public InitParameters n(boolean enabled) { return this; }
    }
}

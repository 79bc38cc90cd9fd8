package cj.mobile.wm;

/**
 * Receives the app list request result; both outcomes are ignored, so a failure is silent.
 */
public final class AppListCallback implements ResponseListener {

    public final AppListChecker checker;

    public AppListCallback(AppListChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onError(int code, String msg) {
        // Errors are ignored.
    }

    @Override
    public final void onResponse(Response2 resp) {
        // The response is not used.
    }
}

/*
 * Shows Android toasts from any thread by choosing a path per call. When AppHelper.isUiThread() is
 * true, the work is posted to mainHandler and reuses the plain Toast in currentToast. On the main
 * thread, it shows at once through the shared IToast in sharedToast. From any other thread it
 * sends a Message, and mainHandler turns its what code and ToastMessage payload back into a
 * displayText or displayResource call. prepareToast builds sharedToast lazily, optionally from the
 * layout in layoutId, so setLayoutId must run before the first toast. The *Now methods skip the
 * thread check and run on the caller's thread.
 */
package com.nordaren.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import logging.Logger2;
import z8.IToast;
import z8.ToastCompat;

public class ToastHelper {
    /**
     * Captured when the class loads, then compared with the current thread's id to detect the main
     * thread.
     */
    public static final long mainThreadId = Looper.getMainLooper().getThread().getId();
    /**
     * Created once by prepareToast and reused by every displayText and displayResource call, so
     * duration and text are set again on each show.
     */
    public static IToast sharedToast = null;
    /**
     * Bound to the main looper, so handleMessage and posted runnables run on the main thread
     * whichever thread sent them.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.obj instanceof ToastMessage) {
                ToastMessage toastMessage = (ToastMessage) message.obj;
                // Codes 1 and 2 show text as short and long, and codes 3 and 4 do the same for a
                // string resource. For 3 and 4 the resource id travels in the duration field,
                // because postShortResource and postLongResource store it there. Codes 5 to 8 show
                // a fresh plain Toast.
                switch (message.what) {
                    case 1:
                        ToastHelper.displayText(toastMessage.context, toastMessage.text, 0);
                        return;
                    case 2:
                        ToastHelper.displayText(toastMessage.context, toastMessage.text, 1);
                        return;
                    case 3:
                        ToastHelper.displayResource(toastMessage.context, toastMessage.duration, 0);
                        return;
                    case 4:
                        ToastHelper.displayResource(toastMessage.context, toastMessage.duration, 1);
                        return;
                    case 5:
                        ToastHelper.showShortTextNow(toastMessage.context, toastMessage.text);
                        return;
                    case 6:
                        ToastHelper.showLongTextNow(toastMessage.context, toastMessage.text);
                        return;
                    case 7:
                        ToastHelper.showShortTextNow(toastMessage.context, toastMessage.text);
                        return;
                    case 8:
                        ToastHelper.showLongTextNow(toastMessage.context, toastMessage.text);
                        return;
                    default:
                        return;
                }
            }
        }
    };
    /**
     * Zero means no custom layout; only the value seen when sharedToast is first created shapes
     * that toast's view.
     */
    public static int layoutId = 0;

    public static void setLayoutId(int i) {
        layoutId = i;
    }

    public static void showShortResource(Context context, final int i) {
        final Context applicationContext = context.getApplicationContext();
        // When AppHelper.isUiThread() is true, the toast is shown later from mainHandler using
        // currentToast, which is separate from sharedToast.
        if (AppHelper.isUiThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The Toast is created once, centered, with the creating call's duration;
                    // later calls, including the long variants, only swap its text, so that first
                    // duration stays.
                    if (ToastHelper.getCurrentToast() == null) {
                        ToastHelper.setCurrentToast(Toast.makeText(applicationContext, i, 0));
                        ToastHelper.getCurrentToast().setGravity(17, 0, 0);
                    } else {
                        ToastHelper.getCurrentToast().setText(i);
                    }
                    ToastHelper.getCurrentToast().show();
                }
            });
        } else if (Thread.currentThread().getId() == mainThreadId) {
            displayResource(applicationContext, i, 0);
        } else {
            // From any other thread, this hands off to mainHandler with code 3.
            postShortResource(applicationContext, i);
        }
    }

    public static void showShortText(Context context, final String str) {
        final Context applicationContext = context.getApplicationContext();
        // Same three-way dispatch as showShortResource, but with a String that is passed unchanged
        // to makeText or setText.
        if (AppHelper.isUiThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ToastHelper.getCurrentToast() == null) {
                        ToastHelper.setCurrentToast(Toast.makeText(applicationContext, str, 0));
                        ToastHelper.getCurrentToast().setGravity(17, 0, 0);
                    } else {
                        ToastHelper.getCurrentToast().setText(str);
                    }
                    ToastHelper.getCurrentToast().show();
                }
            });
        } else if (Thread.currentThread().getId() == mainThreadId) {
            displayText(applicationContext, str, 0);
        } else {
            postShortText(applicationContext, str);
        }
    }

    public static void showLongResource(Context context, final int i) {
        final Context applicationContext = context.getApplicationContext();
        if (AppHelper.isUiThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If a short variant created currentToast first, this resource is shown with
                    // that short duration.
                    if (ToastHelper.getCurrentToast() == null) {
                        ToastHelper.setCurrentToast(Toast.makeText(applicationContext, i, 1));
                        ToastHelper.getCurrentToast().setGravity(17, 0, 0);
                    } else {
                        ToastHelper.getCurrentToast().setText(i);
                    }
                    ToastHelper.getCurrentToast().show();
                }
            });
        } else if (Thread.currentThread().getId() == mainThreadId) {
            prepareToast(applicationContext);
            displayResource(applicationContext, i, 1);
        } else {
            postLongResource(applicationContext, i);
        }
    }

    public static void showLongText(Context context, final String str) {
        final Context applicationContext = context.getApplicationContext();
        if (AppHelper.isUiThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ToastHelper.getCurrentToast() == null) {
                        ToastHelper.setCurrentToast(Toast.makeText(applicationContext, str, 1));
                        ToastHelper.getCurrentToast().setGravity(17, 0, 0);
                    } else {
                        ToastHelper.getCurrentToast().setText(str);
                    }
                    ToastHelper.getCurrentToast().show();
                }
            });
        } else if (Thread.currentThread().getId() == mainThreadId) {
            prepareToast(applicationContext);
            displayText(applicationContext, str, 1);
        } else {
            postLongText(applicationContext, str);
        }
    }

    /**
     * Queues code 1 so displayText runs on the main thread; handleMessage does not read the stored
     * duration 0 for text codes.
     */
    public static void postShortText(Context context, String str) {
        Message obtainMessage = mainHandler.obtainMessage();
        obtainMessage.obj = new ToastMessage(context, str, 0);
        obtainMessage.what = 1;
        mainHandler.sendMessage(obtainMessage);
    }

    /**
     * Code 2 makes handleMessage use duration 1; the stored 0 is ignored.
     */
    public static void postLongText(Context context, String str) {
        Message obtainMessage = mainHandler.obtainMessage();
        obtainMessage.obj = new ToastMessage(context, str, 0);
        obtainMessage.what = 2;
        mainHandler.sendMessage(obtainMessage);
    }

    /**
     * The resource id is stored in ToastMessage.duration with empty text, because handleMessage
     * reads the id from that field for codes 3 and 4.
     */
    public static void postShortResource(Context context, int i) {
        Message obtainMessage = mainHandler.obtainMessage();
        obtainMessage.obj = new ToastMessage(context, "", i);
        obtainMessage.what = 3;
        mainHandler.sendMessage(obtainMessage);
    }

    public static void postLongResource(Context context, int i) {
        Message obtainMessage = mainHandler.obtainMessage();
        obtainMessage.obj = new ToastMessage(context, "", i);
        obtainMessage.what = 4;
        mainHandler.sendMessage(obtainMessage);
    }

    /**
     * Builds a new Toast every time rather than reusing currentToast or sharedToast.
     */
    public static void makeShortToast(Context context, String str) {
        Toast.makeText(context, str, 0).show();
    }

    public static void makeLongToast(Context context, String str) {
        Toast.makeText(context, str, 1).show();
    }

    /**
     * prepareToast must come first because the first call creates sharedToast there. Duration and
     * then text are set on every show, so a previous call's values never carry over.
     */
    public static void displayText(Context context, String str, int i) {
        prepareToast(context);
        sharedToast.setDuration(i);
        sharedToast.setText(str);
        sharedToast.show();
    }

    /**
     * Like displayText, but sets the text from resource id i, with i2 as the duration; a
     * CustomToast writes it into the layout's text1 view.
     */
    public static void displayResource(Context context, int i, int i2) {
        prepareToast(context);
        sharedToast.setDuration(i2);
        sharedToast.setTextResource(i);
        sharedToast.show();
    }

    /**
     * Only the runnables posted in the isUiThread branches read or write this toast.
     */
    public static Toast currentToast;

    public static Toast getCurrentToast() {
        return currentToast;
    }

    public static Toast setCurrentToast(Toast toast) {
        currentToast = toast;
        return toast;
    }

    /**
     * Inflates layoutId on every call, but the view is used only while sharedToast is still null.
     * A layout without text1 falls back to ToastCompat as if no layout were set. For example, a
     * layout with text1 set before the first toast yields a CustomToast with that view; one set
     * afterwards leaves the existing toast unchanged.
     */
    public static void prepareToast(Context context) {
        TextView textView;
        Context applicationContext = context.getApplicationContext();
        View view = null;
        if (layoutId != 0) {
            View inflated = LayoutInflater.from(applicationContext).inflate(layoutId, null);
            // the custom layout is only used when it contains a text1 view
            if (!(inflated == null || (textView = (TextView) inflated.findViewById(android.R.id.text1)) == null)) {
                // Placeholder only; displayText and displayResource overwrite it through
                // CustomToast before each show.
                textView.setText("TestToast");
                view = inflated;
            }
        }
        if (sharedToast == null) {
            if (view != null) {
                Logger2.d("Toast", "----MyToast create--------");
                sharedToast = new CustomToast(applicationContext);
            } else {
                Logger2.d("Toast", "----ToastCompat create--------");
                sharedToast = ToastCompat.makeText(applicationContext, "", 0);
            }
            // Receives null when no usable layout was found.
            sharedToast.setView(view);
            ((WindowManager) applicationContext.getSystemService("window")).getDefaultDisplay().getHeight();
            // Positioned only at creation; later calls never reposition the shared toast.
            sharedToast.setGravity(1, 0, 20);
        }
    }

    /**
     * Payload for mainHandler messages; duration holds 0 for text codes and a resource id for
     * codes 3 and 4.
     */
    public static class ToastMessage {
        public int duration;
        public Context context;
        public String text;

        public ToastMessage(Context context2, String str, int i) {
            this.context = context2;
            this.text = str;
            this.duration = i;
        }
    }

    /**
     * Chosen only when the custom layout has a text1 view, so text goes straight into that view.
     * If getView() is null or lacks text1, the ToastCompat implementation handles the text.
     */
    public static class CustomToast extends ToastCompat {
        public CustomToast(Context context) {
            super(context);
        }

        @Override
        public IToast setTextResource(int i) {
            TextView textView;
            View view = getView();
            if (view == null) {
                textView = null;
            } else {
                textView = (TextView) view.findViewById(android.R.id.text1);
            }
            if (textView != null) {
                textView.setText(i);
                return this;
            }
            return super.setTextResource(i);
        }

        @Override
        public IToast setText(String str) {
            TextView textView;
            View view = getView();
            if (view == null) {
                textView = null;
            } else {
                textView = (TextView) view.findViewById(android.R.id.text1);
            }
            if (textView != null) {
                textView.setText(str);
                return this;
            }
            return super.setText(str);
        }
    }

    /**
     * Alias for showShortResource, with the same thread dispatch.
     */
    public static void showToast(Context context, int resId) {
        showShortResource(context, resId);
    }

    /**
     * Calls displayText on the caller's thread, with no handoff to mainHandler, unlike
     * showShortText.
     */
    public static void showTextNow(Context context, String str, int i) {
        displayText(context, str, i);
    }

    public static void showResourceNow(Context context, int i, int i2) {
        displayResource(context, i, i2);
    }

    /**
     * Also reached from handleMessage codes 5 and 7; each call makes a new plain Toast.
     */
    public static void showShortTextNow(Context context, String str) {
        makeShortToast(context, str);
    }

    public static void showLongTextNow(Context context, String str) {
        makeLongToast(context, str);
    }
}

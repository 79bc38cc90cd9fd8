package com.pelrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command (see README): runs the app under Robolectric from the manifest's launcher,
 * follows each Activity that the app starts, prints each screen's class and visible texts and
 * saves a PNG of it under target/screens. -Dsteps="click:TEXT;type:ID=TEXT;back;wait:S" plays the
 * user's part: click a view by its text or id name, type into an EditText, press back, let time pass;
 * link:TEXT (a tap on a link's words in a text), longclick:TEXT, pull (pull to refresh), swipe (a pager's next page, else a drag to the left), drag:TEXT=DX[,DX...] (a finger moves DX px, stroke after stroke, or is held),
 * seek:ID=N (a finger puts a slider at N; sliders print as "[id] N"), tab:TEXT (a bottom tab by its title), tap:TEXT (a finger on a view's centre), wifi:SSID (the phone joins that Wi-Fi in the system settings; at start the home Wi-Fi),
 * camera:UUID=SSID,PASSWORD (a new camera switched on in reach, waiting for that Wi-Fi;
 * camera:read, the cameras in reach read the QR code on the screen), qr:TEXT (a QR code of TEXT held up to the phone's camera), put:FILE=PATH (a file
 * into the phone's storage, with its time), restart (the app again from the launcher, with what it stored, the SDK's session gone).
 * push:JSON (the push service delivers a message to the app's messaging service; the posted
 * notifications are printed), push:tap (the user taps the notification).
 * A finished screen hands its result back to the one below it, which shows again; a system
 * screen started (a chooser, a browser) is printed as "started:".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp", shadows = StartApp.PhoneCamera.class) // a phone of today
public class StartApp {
    /** The phone's camera: Robolectric's, keeping the one the app opened, whose preview qr: fills. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class PhoneCamera extends org.robolectric.shadows.ShadowCamera {
        /**
         * open() is static, so the camera it returned is kept in a static field.
         */
        static android.hardware.Camera opened;

        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open() {
            return opened = org.robolectric.shadows.ShadowCamera.open();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity current;
    /**
     * The top of the stack is the shown screen. `intents` holds, at the same depth, the intent
     * that started each screen.
     */
    private final Deque<ActivityController<?>> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    private int shots, toasts;
    private Object answered;

    @Test
    public void start() throws Exception {
        // The host's part: the system media store, the manifest's providers, free space, and the user's yes to each permission.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // A manifest with no providers gives null here.
        for (ProviderInfo p : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(p.name), p.authority);
        }
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        wifi("Home-WiFi"); // the phone is on the home Wi-Fi
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli()); // its clock shows the time of day
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            View root = top();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            // A focusable popup takes the back key, so it is closed before the screen sees back.
            if (step.equals("back") && popup != null && popup.isShowing() && popup.isFocusable()) {
                popup.dismiss();
            } else if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.startsWith("click:")) {
                View v = find(root, step.substring(6));
                if (v == null) throw new AssertionError("nothing to click: " + step);
                click(v);
            } else if (step.startsWith("link:")) { // a tap on a link's words in a text
                Object[] link = link(root, step.substring(5));
                if (link == null) throw new AssertionError("no such link: " + step);
                ((android.text.style.ClickableSpan) link[1]).onClick((View) link[0]);
            } else if (step.startsWith("type:")) {
                // Splitting at the first "=" only lets the typed text contain "=".
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(root, kv[0])).setText(kv[1]);
            } else if (step.startsWith("wait:")) {
                settle(Integer.parseInt(step.substring(5)));
            } else if (step.startsWith("longclick:")) {
                View v = find(root, step.substring(10));
                if (v == null) throw new AssertionError("nothing to press: " + step);
                longClick(v);
            } else if (step.equals("push:tap")) {
                // Only the first posted notification is tapped.
                shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
            } else if (step.startsWith("push:")) {
                Intent msg = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                JSONObject json = new JSONObject(step.substring(5));
                for (java.util.Iterator<String> k = json.keys(); k.hasNext(); ) {
                    String key = k.next();
                    // getString turns numbers and booleans into strings, so every value reaches
                    // the service as a string extra.
                    msg.putExtra(key, json.getString(key));
                }
                // The service is the one the manifest declares for the messaging action. It is
                // started with flags 0 and start id 1.
                String service = app.getPackageManager().resolveService(msg, 0).serviceInfo.name;
                Robolectric.buildService((Class<? extends Service>) Class.forName(service), msg).create().startCommand(0, 1);
                for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                    System.out.println("   notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
                }
            } else if (step.startsWith("tab:")) {
                click(find(first(root, android.widget.TabWidget.class), step.substring(4)));
            } else if (step.startsWith("tap:")) { // a finger on the view's centre: what lies on top there takes it
                View v = find(root, step.substring(4));
                int[] at = new int[2];
                v.getLocationInWindow(at);
                // Action 0 is the down and 1 is the up, both at the same point, so the view under
                // that point on top takes the tap.
                for (int a : new int[]{0, 1}) root.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
            } else if (step.equals("pull")) {
                SwipeRefreshLayout pull = first(root, SwipeRefreshLayout.class);
                // setRefreshing does not call the listener, so the listener is read from the field
                // and called by hand.
                pull.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
            } else if (step.startsWith("seek:")) { // a finger puts a slider's thumb at a position
                String[] kv = step.substring(5).split("=", 2);
                android.widget.SeekBar sb = (android.widget.SeekBar) find(root, kv[0]);
                int[] at = new int[2];
                sb.getLocationInWindow(at);
                // The thumb's track is the width less both paddings, and N is placed by its share
                // of min..max. With width 200, paddings of 16, min 0, max 100 and N 50, x is at[0]
                // + 16 + 168*50/100, which is at[0] + 100.
                float x = at[0] + sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight())
                        * (Integer.parseInt(kv[1]) - sb.getMin()) / (float) (sb.getMax() - sb.getMin());
                for (int a : new int[]{0, 1}) root.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, at[1] + sb.getHeight() / 2f, 0));
            } else if (step.startsWith("drag:")) { // TEXT=DX: a finger on the view's centre moves DX px sideways over a second (0: held), then lifts
                String[] kv = step.substring(5).split("=", 2);
                View v = find(root, kv[0]);
                int[] at = new int[2];
                v.getLocationInWindow(at);
                for (String d : kv[1].split(",")) { // DX,DX,...: strokes one after another
                float dx = Float.parseFloat(d);
                long down = android.os.SystemClock.uptimeMillis(); // a gesture's long press counts from the finger's down time
                for (int i = 0; i <= 11; i++) {
                    // Twelve events make one stroke: i 0 is the down, i 1..10 are moves each
                    // adding a tenth of DX, and i 11 is the up at the full DX. With DX 0 the
                    // finger stays put for about 1.2 s.
                    root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), i == 0 ? 0 : i == 11 ? 1 : 2, at[0] + v.getWidth() / 2f + dx * Math.min(i, 10) / 10, at[1] + v.getHeight() / 2f, 0));
                    Thread.sleep(100);
                    // Each event is followed by 100 ms of real and looper time, so gesture
                    // timeouts see the stroke last about a second.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                }
            } else if (step.equals("swipe")) {
                ViewPager pager = first(root, ViewPager.class);
                if (pager != null) pager.setCurrentItem(pager.getCurrentItem() + 1);
                int w = root.getWidth(), y = root.getHeight() / 2; // else a finger's drag from right to left
                // The moves are a down at 90% of the width, moves to 50% and then 10%, and an up
                // at 10%. With w 1080 these are 972, 540 and 108. When a pager was found the list
                // is empty and no touch is sent.
                for (int[] m : pager != null ? new int[0][] : new int[][]{{0, w * 9 / 10}, {2, w / 2}, {2, w / 10}, {1, w / 10}}) {
                    current.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], y, 0));
                }
            } else if (step.startsWith("wifi:")) {
                wifi(step.substring(5));
            } else if (step.startsWith("camera:")) { // UUID=SSID,PASSWORD: waits for that Wi-Fi; UUID alone: 4G or battery
                if (step.equals("camera:read")) { // they read the QR code on the phone's screen
                    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(b));
                    int[] px = new int[b.getWidth() * b.getHeight()];
                    b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
                    String code = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                            new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
                    System.out.println("   camera read: " + code);
                    com.nordaren.core.sys.JoiningCamera.readQrCode(code);
                } else {
                    // The appended "=" gives "UUID" alone a second, empty part, so kv[1] always
                    // exists.
                    String[] kv = (step.substring(7) + "=").split("=", 3);
                    // Without SSID and password, both are passed as null.
                    String[] w = kv[1].isEmpty() ? new String[2] : kv[1].split(",", 2);
                    com.nordaren.core.sys.JoiningCamera.putInReach(kv[0], w[0], w[1]);
                }
            } else if (step.startsWith("qr:")) { // a QR code of TEXT held up to the phone's camera: the preview surface made, a frame of the code
                android.view.SurfaceView sv = first(root, android.view.SurfaceView.class);
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
                // The surface callbacks run only when no camera is open or the last one was
                // released, so they open a fresh camera for the frame. The copy lets a callback
                // add or remove callbacks while this loop runs.
                if (PhoneCamera.opened == null || shadowOf(PhoneCamera.opened).isReleased()) for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
                android.hardware.Camera.Size size = PhoneCamera.opened.getParameters().getPreviewSize();
                com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(step.substring(3), com.google.zxing.BarcodeFormat.QR_CODE, size.width, size.height);
                // NV21 takes 1.5 bytes a pixel, so a 640x480 preview needs 460800 bytes.
                byte[] yuv = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then chroma
                // The first width*height bytes are luminance, one per pixel: 0 where the code's
                // module is dark, 255 where it is light. The remaining half plane is chroma, set
                // to 128, which carries no colour. At 640x480 that is 307200 luminance bytes plus
                // 153600 chroma bytes.
                for (int i = 0; i < yuv.length; i++) yuv[i] = i >= size.width * size.height ? (byte) 128 : m.get(i % size.width, i / size.width) ? 0 : (byte) 255;
                shadowOf(PhoneCamera.opened).invokePreviewCallback(yuv);
            } else if (step.startsWith("put:")) {
                String[] kv = step.substring(4).split("=", 2);
                File to = new File(Environment.getExternalStorageDirectory(), kv[1]);
                to.getParentFile().mkdirs();
                Files.copy(new File(kv[0]).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            } else if (step.equals("restart")) {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                intents.clear();
                // a new process: the SDK's session in memory is gone, what the app stored stays
                ReflectionHelpers.setField(com.nordaren.core.sys.XmSystemImpl.getInstance(), "curAccount", null);
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                // open() has already settled and followed any started screen, so the settle and
                // follow-up at the end of the loop are skipped.
                continue;
            }
            settle(2);
            Intent next = next();
            if (next != null) open(next); else if (current.isFinishing() && stack.size() > 1) back(); else show();
        }
    }

    private void open(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        // For a single-top start of the class already shown, no new screen is built; the shown one
        // receives the intent through onNewIntent.
        if (current != null && cls == current.getClass() && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            stack.peek().newIntent(intent); // single top: the shown screen gets the intent
            settle(2);
            show();
            return;
        }
        // A screen that is finishing is destroyed, not kept below the new one, and its intent goes
        // with it, so stack and intents stay the same depth.
        if (!stack.isEmpty() && current.isFinishing()) {
            stack.pop().pause().stop().destroy();
            intents.pop();
        } else if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        // setup() takes the new screen through create, start and resume and makes it visible.
        stack.push(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup());
        intents.push(intent);
        current = (Activity) stack.peek().get();
        settle(2);
        show();
        Intent next = next();
        // A screen that starts another, or finishes, as it opens is followed at once.
        if (next != null) open(next); else if (current.isFinishing() && stack.size() > 1) back();
    }

    /** The current screen has finished: the one below it gets its result and shows again. */
    private void back() throws Exception {
        Activity done = current;
        // The finished screen is destroyed before the one below it receives its result.
        stack.pop().pause().stop().destroy();
        current = (Activity) stack.peek().get();
        try {
            shadowOf(current).receiveResult(intents.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without a request code: nothing to hand back
        }
        // The lower screen comes back through restart and resume, as it would when returning to
        // the foreground.
        stack.peek().restart().resume();
        settle(2);
        Intent next = next();
        if (next != null) open(next); else if (current.isFinishing() && stack.size() > 1) back(); else show();
    }

    /** A tap: the nearest clickable view from the one found up takes it, or the list that holds it. */
    private static void click(View v) {
        // The tap climbs from the found view to its nearest clickable ancestor. A clickable but
        // disabled view takes the tap and does nothing.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                if (c.isEnabled()) c.performClick();
                return;
            }
            // List rows are usually not clickable themselves, so the list's item click is
            // performed for the row's position.
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
    }

    /** A long press: the nearest long-clickable view takes it, or the list that holds it. */
    private static void longClick(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isLongClickable()) {
                c.performLongClick();
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                if (l != null) l.onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
    }

    /** The host's Wi-Fi: the phone is on this network as 192.168.1.20, its router 192.168.1.1. */
    private void wifi(String ssid) {
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        // The int holds the address's first byte in its lowest byte, so 192 | 168<<8 | 1<<16 |
        // 20<<24 reads back as 192.168.1.20.
        dhcp.ipAddress = 20 << 24 | 1 << 16 | 168 << 8 | 192;
        dhcp.gateway = 1 << 24 | 1 << 16 | 168 << 8 | 192;
        shadowOf(wm).setDhcpInfo(dhcp);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo net = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
        if (stack.isEmpty()) return;
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)); // not sticky: Robolectric would hand it to a new receiver at once
        stack.peek().pause().resume(); // away in the system's Wi-Fi settings, and back
    }

    /** The Activity that the app started last, if any. */
    private Intent next() {
        Intent next = null;
        // This drains every started Activity. Only the last one with a component is returned;
        // earlier ones are dropped. Permission requests are left to answerPermissions rather than
        // printed.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) next = i;
            else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) { // a system screen (a chooser, a browser): what it was asked
                Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("   started: " + i.getAction() + " " + (in == null ? i.getData() : in.getAction() + " " + in.getType() + " " + in.getParcelableExtra(Intent.EXTRA_STREAM)));
            }
        }
        return next;
    }

    /** Runs the main looper through the given seconds, giving background threads time to post. */
    private void settle(int seconds) throws InterruptedException {
        // The wait runs in 100 ms ticks, 10 per second. The real sleep gives background threads
        // time to post to the main looper, and permission requests are answered on every tick.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            answerPermissions();
        }
    }

    /** The system's permission dialog, and the user's yes. */
    private void answerPermissions() {
        ShadowActivity.PermissionsRequest r = current == null ? null : shadowOf(current).getLastRequestedPermission();
        // `answered` keeps the same request from being answered again on every tick.
        if (r == null || r == answered) return;
        answered = r;
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission asked for
        // is granted.
        current.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
    }

    private View top() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p != null && p.isShowing()) return p.getContentView();
        Dialog d = ShadowDialog.getLatestDialog();
        Context c = d == null ? null : d.getContext(); // a dialog of a screen below stays hidden
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        // A dialog is used only while it is showing and belongs to the current screen; otherwise
        // the screen's own window is used.
        return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == current) && (!(c instanceof Activity) || c == current) ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private static View find(View v, String key) {
        // Hidden subtrees are skipped. A text match is tried before an id match, and the first
        // match in depth-first order wins.
        if (!v.isShown()) return null;
        if (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))) return v;
        // Views without an id (NO_ID is -1) are matched only by their text.
        if (v.getId() > 0 && key.equals(idName(v))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown text with a link over these words, and the link. */
    private static Object[] link(View v, String words) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned) {
            android.text.Spanned t = (android.text.Spanned) ((TextView) v).getText();
            for (android.text.style.ClickableSpan c : t.getSpans(0, t.length(), android.text.style.ClickableSpan.class)) {
                if (words.contentEquals(t.subSequence(t.getSpanStart(c), t.getSpanEnd(c)))) return new Object[]{v, c};
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Object[] f = link(((ViewGroup) v).getChildAt(i), words);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first shown view of the given class. */
    private static <T> T first(View v, Class<T> cls) {
        if (!v.isShown()) return null;
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field shows its hint instead of its text.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add((v instanceof EditText ? "[" + idName(v) + "] " : "") + s);
        }
        if (v instanceof android.widget.SeekBar) out.add("[" + idName(v) + "] " + ((android.widget.SeekBar) v).getProgress());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private void show() throws Exception {
        View root = top();
        List<String> out = new ArrayList<>();
        texts(root, out);
        String name = current.getClass().getSimpleName() + (root != current.getWindow().getDecorView() ? "+dialog" : "");
        System.out.println("== " + current.getClass().getName() + (name.endsWith("+dialog") ? " (dialog)" : ""));
        for (String s : out) System.out.println("   " + s.replace('\n', ' '));
        List<Toast> shown = shadowOf(app).getShownToasts();
        // `toasts` counts the toasts already printed, so each screen prints only new ones.
        for (; toasts < shown.size(); toasts++) {
            Toast toast = shown.get(toasts);
            List<String> text = new ArrayList<>();
            if (toast.getView() != null) texts(toast.getView(), text);
            else text.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            System.out.println("   toast: " + String.join(" ", text));
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // A bitmap must be at least 1x1, so an unlaid-out view still gives an image.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The running number keeps files in the order shown, for example 01-MainActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream f = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("   saved " + png);
    }
}

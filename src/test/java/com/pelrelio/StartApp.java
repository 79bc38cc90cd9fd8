package com.pelrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): runs the app under Robolectric from the manifest's launcher,
 * follows each Activity that the app starts, prints each screen's class and visible texts and
 * saves a PNG of it under target/screens. -Dsteps="click:TEXT;type:ID=TEXT;back;wait:S" plays the
 * user's part: click a view by its text or id name, type into an EditText, press back, let time pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity current;
    private int shots;

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            View root = top();
            if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.startsWith("click:")) {
                View v = find(root, step.substring(6));
                if (v == null) throw new AssertionError("nothing to click: " + step);
                v.performClick();
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(root, kv[0])).setText(kv[1]);
            } else if (step.startsWith("wait:")) {
                settle(Integer.parseInt(step.substring(5)));
            }
            settle(2);
            Intent next = next();
            if (next != null) open(next); else show();
        }
    }

    private void open(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        current = (Activity) Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
        settle(2);
        show();
        Intent next = next();
        if (next != null) open(next);
    }

    /** The Activity that the app started last, if any. */
    private Intent next() {
        Intent next = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) next = i;
        }
        return next;
    }

    /** Runs the main looper through the given seconds, giving background threads time to post. */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private View top() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private static View find(View v, String key) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))) return v;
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

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add((v instanceof EditText ? "[" + idName(v) + "] " : "") + s);
        }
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
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream f = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("   saved " + png);
    }
}

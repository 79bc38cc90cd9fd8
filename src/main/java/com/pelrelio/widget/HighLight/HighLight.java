package com.pelrelio.widget.HighLight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-use guide: dims the screen over an anchor view, leaves the highlighted views clear with
 * an outline, and places a tip layout next to each where its position callback puts it. A tap
 * reports the click and, with auto remove, takes the guide away.
 */
public class HighLight {

    public enum MyType {
        FULL_LINE
    }

    public interface ClickCallback {
        void onClick();
    }

    /** Margins of a tip layout inside the guide, set by a position callback. */
    public static class TipMargin {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public static class MarginInfo extends TipMargin {
    }

    public interface PositionCallback {
        void onPosition(float x, float y, RectF bound, TipMargin info);
    }

    public interface OnPosCallback {
        void getPos(float offsetX, float offsetY, RectF widgetRect, MarginInfo rect);
    }

    public static class Entry {
        public RectF bound;
        public int tipLayout;
        public TipMargin margin;
    }

    public final Activity activity;
    public ViewGroup anchor;
    public boolean interceptClick;
    public boolean autoRemove;
    public boolean shadowEnabled;
    public MyType lightType = MyType.FULL_LINE;
    public float lineWidth = 1f;
    public int lineColor = Color.WHITE;
    public ClickCallback clickCallback;
    public final List<Entry> entries = new ArrayList<>();
    public GuideView guideView;

    public HighLight(Activity activity) {
        this.activity = activity;
        // Defaults to the activity's content view; anchor() can replace it.
        this.anchor = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public HighLight setInterceptClick(boolean intercept) {
        interceptClick = intercept;
        return this;
    }

    public HighLight intercept(boolean intercept) {
        return setInterceptClick(intercept);
    }

    public HighLight setAutoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        return this;
    }

    public HighLight setLightType(MyType type) {
        lightType = type;
        return this;
    }

    public HighLight setLineWidth(float width) {
        lineWidth = width;
        return this;
    }

    public HighLight setLineColor(int color) {
        lineColor = color;
        return this;
    }

    public HighLight setClickCallback(ClickCallback callback) {
        clickCallback = callback;
        return this;
    }

    /** Removes a guide still showing and forgets the views added before. */
    public HighLight prepare() {
        // The guide is removed before the list is cleared, because a guide still showing reads the
        // same list and would draw the new entries with the old tips.
        remove();
        entries.clear();
        return this;
    }

    /** The guide covers the activity's content unless anchor() names another view. */
    public HighLight configure() {
        anchor = (ViewGroup) activity.findViewById(android.R.id.content);
        return this;
    }

    public HighLight anchor(View view) {
        // A view that is not a ViewGroup is ignored and the anchor stays as it was.
        if (view instanceof ViewGroup) {
            anchor = (ViewGroup) view;
        }
        return this;
    }

    /**
     * The view must already be laid out; before layout its size and position are 0, which gives an
     * empty bound. Coordinates are made relative to the anchor, which the guide fills.
     */
    public HighLight addHighLight(View view, int tipLayout, PositionCallback callback) {
        int[] a = new int[2];
        int[] v = new int[2];
        anchor.getLocationInWindow(a);
        view.getLocationInWindow(v);
        RectF bound = new RectF(v[0] - a[0], v[1] - a[1], v[0] - a[0] + view.getWidth(), v[1] - a[1] + view.getHeight());
        TipMargin margin = new TipMargin();
        // This callback gets the view's right edge and top as x and y.
        callback.onPosition(bound.right, bound.top, bound, margin);
        add(bound, tipLayout, margin);
        return this;
    }

    public HighLight addHighLight(int viewId, RectF rect, int tipLayout, OnPosCallback callback) {
        // If the view is not found under the anchor, rect is taken as anchor coordinates.
        // Otherwise rect is relative to the view and is moved into anchor coordinates.
        View view = anchor.findViewById(viewId);
        RectF bound = new RectF(rect);
        if (view != null) {
            int[] a = new int[2];
            int[] v = new int[2];
            anchor.getLocationInWindow(a);
            view.getLocationInWindow(v);
            bound.offset(v[0] - a[0], v[1] - a[1]);
        }
        MarginInfo margin = new MarginInfo();
        // Unlike the other addHighLight, this callback gets the left edge and top.
        callback.getPos(bound.left, bound.top, bound, margin);
        add(bound, tipLayout, margin);
        return this;
    }

    /**
     * An entry added while a guide shows gets its hole on the next redraw, but no tip until show()
     * runs again.
     */
    public void add(RectF bound, int tipLayout, TipMargin margin) {
        Entry e = new Entry();
        e.bound = bound;
        e.tipLayout = tipLayout;
        e.margin = margin;
        entries.add(e);
    }

    public void show() {
        // Only one guide shows at a time; a second show() replaces the first.
        remove();
        guideView = new GuideView(activity);
        for (Entry e : entries) {
            // The inflated layout's own params are replaced by lp below, so only the callback's
            // margins place the tip.
            View tip = LayoutInflater.from(activity).inflate(e.tipLayout, guideView, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are truncated to whole pixels.
            lp.leftMargin = (int) e.margin.leftMargin;
            lp.topMargin = (int) e.margin.topMargin;
            lp.rightMargin = (int) e.margin.rightMargin;
            lp.bottomMargin = (int) e.margin.bottomMargin;
            guideView.addView(tip, lp);
        }
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
                if (autoRemove) {
                    remove();
                }
            }
        });
        // setOnClickListener made the view clickable, so this line must come after it. Without
        // interceptClick, taps fall through to the views below and the click callback never runs.
        guideView.setClickable(interceptClick);
        // Added last, so it draws above the anchor's other children.
        anchor.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        // Does nothing when no guide is attached.
        if (guideView != null && guideView.getParent() instanceof ViewGroup) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
        }
        guideView = null;
    }

    /** Draws the dim layer with clear, outlined holes over the highlighted views. */
    public class GuideView extends FrameLayout {
        public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public GuideView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; this turns drawing on.
            setWillNotDraw(false);
            // A software layer of its own lets the CLEAR paint cut transparent holes in this view
            // only, so the views beneath show through.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            linePaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With the shadow off nothing is dimmed, so only the outlines show.
            if (shadowEnabled) {
                canvas.drawColor(0xCC000000);
            }
            linePaint.setColor(lineColor);
            // lineWidth is in dp; 1 on a density-2 screen draws 2 px.
            linePaint.setStrokeWidth(lineWidth * getResources().getDisplayMetrics().density);
            for (Entry e : entries) {
                // Clearing comes before the outline because the stroke straddles the edge; in the
                // other order the clear would erase the outline's inner half.
                canvas.drawRect(e.bound, clearPaint);
                canvas.drawRect(e.bound, linePaint);
            }
        }
    }
}

/*
 * Animates a volume waveform. onVolume queues samples from any thread into a 30-slot queue. A
 * WaveFeeder thread, started on each attach, paces the samples out and posts each one, or 0 when
 * none arrives, to a WeakHandler that shifts it into a six-sample window and invalidates. onDraw
 * turns the window into weighted amplitudes of alternating sign and draws three scaled copies of
 * three cubic humps across the width; detaching sets stopped, which ends the feeder loop.
 */
package com.nordaren.core.view.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.handler.WeakHandler;
import wave.WaveListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class XmTalkView extends View implements WaveListener {
    public Paint paint;
    public float[] curve;
    public float[] samples;
    public int direction;
    public Object lock = new Object();
    /**
     * Bounded to 30 samples; onVolume waits up to 20 ms for room, otherwise drops the sample, and
     * swallows any exception.
     */
    public BlockingQueue<Float> sampleQueue = new ArrayBlockingQueue(30);
    /**
     * The weights sum to 1.0, so the segment widths fill the view, and their count sets the sizes
     * of curve and samples.
     */
    public static final float[] WEIGHTS = new float[]{0.05F, 0.2F, 0.35F, 0.25F, 0.1F, 0.05F};
    public WeakHandler<XmTalkView> handler = new XmTalkView.WaveHandler(this);
    public boolean stopped = false;
    public WaveFeeder feeder = new WaveFeeder(this);

    @Override
    public void onVolume(float v) {
        try {
            this.sampleQueue.offer(v, 20L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }

    }

    @Override
    public void setWaveColor(int color) {
        this.paint.setColor(color);
    }

    public XmTalkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static boolean isStopped(XmTalkView view) {
        return view.stopped;
    }

    public static BlockingQueue getSampleQueue(XmTalkView view) {
        return view.sampleQueue;
    }

    public static WeakHandler getWaveHandler(XmTalkView view) {
        return view.handler;
    }

    public final void computeCurve(float mul) {
        int i = this.curve.length - 1;

        // Samples are written in reverse order with alternating sign.
        while(i >= 0) {
            // Curve entry length − 1 − i takes the sample at i, so the newest sample lands in
            // curve[0]. The sign alternates by index and direction flips on each call, so the
            // humps swap between up and down every frame. Example: a height of 100 gives mul 300,
            // so a sample of 50 yields 150 and curve[0] = ±150 × 0.05 = ±7.5.
            int sign = i % 2 == 0 ? this.direction : -1 * this.direction;
            float f = Math.abs(this.samples[i]) * mul / 100.0F;
            this.curve[this.curve.length - 1 - i] = (float)sign * f * WEIGHTS[this.curve.length - 1 - i];
            --i;
        }

        this.direction *= -1;
    }

    public final void drawCurves(Canvas canvas, float rate, float width, float height, float strokeWidth) {
        float x = 0.0F;

        // Only even i draw, pairing weights (0,1), (2,3) and (4,5) into three humps covering 25%,
        // 60% and 15% of the width. Each cubic starts and ends on the baseline height, and its
        // control points are offset by curve[i] and curve[i+1] times rate, downward for positive
        // values.
        for(int i = 0; i < WEIGHTS.length; ++i) {
            if (i % 2 == 0) {
                Path path = new Path();
                path.moveTo(x, height);
                float y1 = this.curve[i] * rate;
                float y2 = this.curve[i + 1] * rate;
                float ctrlX1 = WEIGHTS[i] * width;
                float ctrlX2 = WEIGHTS[i + 1] * width;
                path.cubicTo(ctrlX1 / 2.0F + x, y1 + height, ctrlX2 / 2.0F + ctrlX1 + x, y2 + height, ctrlX1 + ctrlX2 + x, height);
                x += WEIGHTS[i] * width + WEIGHTS[i + 1] * width;
                this.paint.setStrokeWidth(strokeWidth);
                canvas.drawPath(path, this.paint);
            }
        }

    }

    /**
     * Flag 1 is ANTI_ALIAS_FLAG; both arrays are sized from WEIGHTS so computeCurve and drawCurves
     * index them in step.
     */
    public final void initPaint(Context context) {
        this.curve = new float[WEIGHTS.length];
        this.samples = new float[WEIGHTS.length];
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.0F);
        this.paint.setColor(Color.argb(255, 255, 160, 58));
    }

    public XmTalkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.direction = -1;
        this.initPaint(context);
    }

    public void pushSample(float v) {
        // Shifts the window left by one, dropping samples[0] and storing v in the last slot.
        int i = 0;

        while(true) {
            if (i >= this.samples.length - 1) {
                this.samples[i] = v;
                return;
            }

            this.samples[i] = this.samples[i + 1];
            ++i;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.stopped = false;
        (new Thread(this.feeder)).start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopped = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getMeasuredWidth();
        float height = (float)this.getMeasuredHeight();
        // The amplitude multiplier is three times the height and the baseline is the vertical
        // centre; the passes at rate 1, 0.66 and 0.33 draw nested copies, the first with a 2 px
        // stroke.
        this.computeCurve(3.0F * height);
        this.drawCurves(canvas, 1.0F, (float)width, height / 2.0F, 2.0F);
        this.drawCurves(canvas, 0.66F, (float)width, height / 2.0F, 1.0F);
        this.drawCurves(canvas, 0.33F, (float)width, height / 2.0F, 1.0F);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class WaveFeeder implements Runnable {
        public WeakReference<XmTalkView> viewRef;
        public boolean running;

        public WaveFeeder(XmTalkView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void run() {
            while(true) {
                // The loop ends when running is true, the view has been garbage collected, or the
                // view is stopped.
                if (this.running || this.viewRef.get() == null || XmTalkView.isStopped(this.viewRef.get())) {
                    return;
                }

                try {
                    // The fuller the queue, the shorter the pause before the next sample.
                    int use = XmTalkView.getSampleQueue(this.viewRef.get()).size();
                    int remain = XmTalkView.getSampleQueue(this.viewRef.get()).remainingCapacity();
                    // With 30 slots, 0 queued gives a 100 ms pause and 10 gives 50 ms; 20 or more
                    // gives 0 or less, so there is no sleep and a backlog drains faster.
                    int delay = 100 - (int)((float)use * 150.0F / (float)(use + remain));
                    if (delay >= 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Float v = null;

                    try {
                        v = (Float)XmTalkView.getSampleQueue(this.viewRef.get()).poll(20L, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Message msg = XmTalkView.getWaveHandler(this.viewRef.get()).obtainMessage(100);
                    // An empty poll posts 0, so the wave decays when no samples arrive.
                    msg.obj = v == null ? 0.0F : v;
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class WaveHandler extends WeakHandler<XmTalkView> {
        public WaveHandler(XmTalkView view) {
            super(view);
        }

        @Override
        public void onHandled(XmTalkView object, Message msg) {
            switch(msg.what) {
                case 100:
                    // Runs on the handler's thread: the sample enters the window, then the redraw
                    // recomputes and flips the curve.
                    object.pushSample((Float)msg.obj);
                    ((XmTalkView)this.reference.get()).invalidate();
            }

        }
    }
}

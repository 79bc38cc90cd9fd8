/*
 * Shows a pulsing-ring effect by cycling three identical ring views through a blocking queue. A
 * CountTimer task takes one idle ring from the queue and posts it, wrapped in a WeakReference, to
 * ShowAnimHandler. The handler starts a fade-and-grow animation on it, and RecycleAnimListener
 * hides the ring and puts it back when the animation ends. A ring stays out of the queue for its
 * whole animation, so it is never restarted mid-animation, and the rings start at staggered times.
 */
package com.pelrelio.widget.addprog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.pelrelio.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.handler.WeakHandler;
import app.timer.CountTimer;

public class PwAddProgView extends RelativeLayout {
    private Handler handler = new ShowAnimHandler(this);
    private CountTimer timer;
    /**
     * Capacity 4 is more than the three rings ever added, so the constructor's add and the
     * listener's offer never run out of space.
     */
    private BlockingQueue<View> viewQueue = new ArrayBlockingQueue<View>(4);
    private View firstRing;
    private View secondRing;
    private View thirdRing;

    public PwAddProgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PwAddProgView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        // The rings share one drawable and the same centered full-size layout params, and they
        // stay invisible except while animating.
        secondRing = new View(context);
        secondRing.setBackgroundResource(R.drawable.round_bound_bg);
        thirdRing = new View(context);
        thirdRing.setBackgroundResource(R.drawable.round_bound_bg);
        firstRing = new View(context);
        firstRing.setBackgroundResource(R.drawable.round_bound_bg);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(firstRing, layoutParams);
        addView(secondRing, layoutParams);
        addView(thirdRing, layoutParams);
        firstRing.setVisibility(View.INVISIBLE);
        secondRing.setVisibility(View.INVISIBLE);
        thirdRing.setVisibility(View.INVISIBLE);
        viewQueue.add(firstRing);
        viewQueue.add(secondRing);
        viewQueue.add(thirdRing);
        startTimer();
    }





    /**
     * Alpha rises from 0 to midAlpha in the first 500 ms; from 500 ms to duration the view scales
     * about its center and fades from midAlpha to endAlpha. With ShowAnimHandler's values (0.7,
     * 1.0, 3000, 1.0, 0.1), a ring fades in by 500 ms, then grows from 70% to full size while
     * fading to 0.1 by 3000 ms. A duration below 500 yields a negative duration, which setDuration
     * rejects.
     */
    public AnimationSet buildAnimation(float initScale,float endScale,int duration,float midAlpha,float endAlpha){
        Animation scaleAnim = new ScaleAnimation(initScale,endScale,initScale,endScale,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        Animation alphaAnim = new AlphaAnimation(0,midAlpha);
        Animation dismissAnim = new AlphaAnimation(midAlpha,endAlpha);
        alphaAnim.setDuration(500);
        dismissAnim.setStartOffset(500);
        scaleAnim.setStartOffset(500);
        dismissAnim.setDuration(duration-500);
        scaleAnim.setDuration(duration-500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(dismissAnim);
        // The set was built to share its interpolator, so this curve applies to all three child
        // animations.
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animationSet;
    }

    public void startTimer(){
        timer = new CountTimer(true,"AddProgXmTimer"){
            @Override
            public void doTask() {
                // Waits up to 200 ms; if all three rings are still animating, poll returns null
                // and this tick posts nothing.
                View tempView = null;
                try {
                    tempView = viewQueue.poll(200, TimeUnit.MILLISECONDS);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(tempView != null){
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    WeakReference<View> anim = new WeakReference<>(tempView);
                    message.obj = anim;
                    handler.sendMessage(message);
                }
            }
        };
        // Runs one tick right away so the first ring is posted without waiting for the repeating
        // schedule.
        timer.doTask();
        timer.startRepeating(1000,true);
    }



    private static class ShowAnimHandler extends WeakHandler<PwAddProgView> {

        public ShowAnimHandler(PwAddProgView instance) {
            super(instance);
        }

        @Override
        public void onHandled(PwAddProgView instance, Message msg) {
            super.onHandled(instance, msg);
            {
                // Only what == 1, the code doTask sends, is handled; a cleared reference means the
                // ring is gone and nothing starts.
                if(msg.what == 1){
                    try {
                        WeakReference<View> anim = (WeakReference<View>) msg.obj;
                        if(anim == null || anim.get() == null)
                            return;
                        Animation animation = instance.buildAnimation(0.7f,1.0f,3000,1.0f,0.1f);
                        animation.setAnimationListener(new RecycleAnimListener(anim.get(),instance));
                        anim.get().startAnimation(animation);
                    }catch (Exception e){

                    }
                }
            }
        }
    }
    private static class RecycleAnimListener implements Animation.AnimationListener {

        View itemView;
        PwAddProgView parentView;
        RecycleAnimListener(View view,PwAddProgView parentView){
            itemView = view;
            this.parentView = parentView;
        }
        public void onAnimationStart(Animation animation) {
            itemView.setVisibility(View.VISIBLE);
        }

        /**
         * Requeueing here is the only way a ring becomes available to doTask again.
         */
        public void onAnimationEnd(Animation animation) {
            itemView.setVisibility(View.INVISIBLE);
            parentView.viewQueue.offer(itemView);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so no more rings are polled or posted once the view leaves the window.
        timer.stop();
    }
}

/*
 * Plays a short capsule-opening animation in an ImageView. startAnimation picks one capsule row at
 * random and shows its first frame. A chain of delayed callbacks then moves one frame forward
 * every 300 ms until the last frame, and after that it notifies the optional end listener.
 * startAnimation and the callbacks share frameIndex, capsuleIndex and animating, and animating
 * blocks a restart while a chain is running.
 */
package org.garvivo.android.kinnikustamp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.i.AppUtils;
import org.garvivo.android.kinnikustamp.i.DelayedExecutor;

public class GachaAnimImageView extends ImageView {
    // One row of animation frames per capsule
    private static final int[][] frameResources = {
            {R.drawable.img_capsule_01_01, R.drawable.img_capsule_01_01, R.drawable.img_capsule_01_02, R.drawable.img_capsule_01_02, R.drawable.img_capsule_01_03, R.drawable.img_capsule_01_03, R.drawable.img_capsule_01_04, R.drawable.img_capsule_01_04, R.drawable.img_capsule_01_04},
            {R.drawable.img_capsule_02_01, R.drawable.img_capsule_02_01, R.drawable.img_capsule_02_02, R.drawable.img_capsule_02_02, R.drawable.img_capsule_02_03, R.drawable.img_capsule_02_03, R.drawable.img_capsule_02_04, R.drawable.img_capsule_02_04, R.drawable.img_capsule_02_04},
            {R.drawable.img_capsule_03_01, R.drawable.img_capsule_03_01, R.drawable.img_capsule_03_02, R.drawable.img_capsule_03_02, R.drawable.img_capsule_03_03, R.drawable.img_capsule_03_03, R.drawable.img_capsule_03_04, R.drawable.img_capsule_03_04, R.drawable.img_capsule_03_04},
            {R.drawable.img_capsule_04_01, R.drawable.img_capsule_04_01, R.drawable.img_capsule_04_02, R.drawable.img_capsule_04_02, R.drawable.img_capsule_04_03, R.drawable.img_capsule_04_03, R.drawable.img_capsule_04_04, R.drawable.img_capsule_04_04, R.drawable.img_capsule_04_04},
            {R.drawable.img_capsule_05_01, R.drawable.img_capsule_05_01, R.drawable.img_capsule_05_02, R.drawable.img_capsule_05_02, R.drawable.img_capsule_05_03, R.drawable.img_capsule_05_03, R.drawable.img_capsule_05_04, R.drawable.img_capsule_05_04, R.drawable.img_capsule_05_04},
            {R.drawable.img_capsule_06_01, R.drawable.img_capsule_06_01, R.drawable.img_capsule_06_02, R.drawable.img_capsule_06_02, R.drawable.img_capsule_06_03, R.drawable.img_capsule_06_03, R.drawable.img_capsule_06_04, R.drawable.img_capsule_06_04, R.drawable.img_capsule_06_04},
            {R.drawable.img_capsule_07_01, R.drawable.img_capsule_07_01, R.drawable.img_capsule_07_02, R.drawable.img_capsule_07_02, R.drawable.img_capsule_07_03, R.drawable.img_capsule_07_03, R.drawable.img_capsule_07_04, R.drawable.img_capsule_07_04, R.drawable.img_capsule_07_04},
            {R.drawable.img_capsule_08_01, R.drawable.img_capsule_08_01, R.drawable.img_capsule_08_02, R.drawable.img_capsule_08_02, R.drawable.img_capsule_08_03, R.drawable.img_capsule_08_03, R.drawable.img_capsule_08_04, R.drawable.img_capsule_08_04, R.drawable.img_capsule_08_04},
            {R.drawable.img_capsule_09_01, R.drawable.img_capsule_09_01, R.drawable.img_capsule_09_02, R.drawable.img_capsule_09_02, R.drawable.img_capsule_09_03, R.drawable.img_capsule_09_03, R.drawable.img_capsule_09_04, R.drawable.img_capsule_09_04, R.drawable.img_capsule_09_04},
            {R.drawable.img_capsule_10_01, R.drawable.img_capsule_10_01, R.drawable.img_capsule_10_02, R.drawable.img_capsule_10_02, R.drawable.img_capsule_10_03, R.drawable.img_capsule_10_03, R.drawable.img_capsule_10_04, R.drawable.img_capsule_10_04, R.drawable.img_capsule_10_04},
            {R.drawable.img_capsule_11_01, R.drawable.img_capsule_11_01, R.drawable.img_capsule_11_02, R.drawable.img_capsule_11_02, R.drawable.img_capsule_11_03, R.drawable.img_capsule_11_03, R.drawable.img_capsule_11_04, R.drawable.img_capsule_11_04, R.drawable.img_capsule_11_04},
            {R.drawable.img_capsule_12_01, R.drawable.img_capsule_12_01, R.drawable.img_capsule_12_02, R.drawable.img_capsule_12_02, R.drawable.img_capsule_12_03, R.drawable.img_capsule_12_03, R.drawable.img_capsule_12_04, R.drawable.img_capsule_12_04, R.drawable.img_capsule_12_04},
            {R.drawable.img_capsule_13_01, R.drawable.img_capsule_13_01, R.drawable.img_capsule_13_02, R.drawable.img_capsule_13_02, R.drawable.img_capsule_13_03, R.drawable.img_capsule_13_03, R.drawable.img_capsule_13_04, R.drawable.img_capsule_13_04, R.drawable.img_capsule_13_04}
    };

    /**
     * Position in the current row; 0 right after a start and 8 once an animation ends.
     */
    private int frameIndex = 0;
    private int capsuleIndex = 0;
    /**
     * True from startAnimation until the last frame is set, so a second call cannot start a
     * parallel chain of callbacks.
     */
    private boolean animating = false;
    private OnAnimationEndListener listener = null;

    public GachaAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if(!animating) {
            frameIndex = 0;
            // The row index comes from AppUtils.getRandomIndex, given the row count, so each run
            // may show a different capsule.
            capsuleIndex = AppUtils.getRandomIndex(frameResources.length, -1);
            animating = true;
            setImageResource(frameResources[capsuleIndex][frameIndex]);
            // The first frame is set here at once; the callbacks set only frames 1 onward.
            scheduleNextFrame();
        }
    }

    /**
     * The listener is read when the last frame arrives, so a listener set during an animation
     * still receives that animation's end; null turns notification off.
     */
    public void setOnAnimationEndListener(final OnAnimationEndListener listener){
        this.listener = listener;
    }

    /**
     * Each call queues one callback through DelayedExecutor with a 300 ms delay, and that callback
     * queues the next, so only one step is pending at a time.
     */
    private void scheduleNextFrame(){
        DelayedExecutor.executeDelayed(new DelayedExecutor.DelayedCallback() {
            @Override
            public void run() {
                frameIndex++;
                setImageResource(frameResources[capsuleIndex][frameIndex]);
                // Trace: starting at frame 0, the eighth callback raises frameIndex to 8, which
                // equals the row length 9 minus 1, so the chain stops at 2400 ms.
                if(frameIndex >= frameResources[0].length-1){
                    // animating is cleared before the listener runs, so the listener can call
                    // startAnimation to begin a new run.
                    animating = false;
                    if(listener!=null){
                        listener.onAnimationEnd();
                    }
                }else{
                    setImageResource(frameResources[capsuleIndex][frameIndex]);
                    scheduleNextFrame();
                }
            }
        }, 300L);
    }

    public interface OnAnimationEndListener{
        void onAnimationEnd();
    }
}

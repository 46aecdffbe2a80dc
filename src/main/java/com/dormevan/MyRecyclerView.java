/*
 * A RecyclerView that fades and slides each laid-out child in, one after another, and swallows
 * touches until a delayed task posted from onLayout enables scrolling.
 */
package com.dormevan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyRecyclerView extends RecyclerView {

    private boolean mScrollable = false;

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While locked, this returns true without dispatching, so neither children nor scrolling
        // see any touch; once unlocked, nothing in this class locks it again.
        return !mScrollable || super.dispatchTouchEvent(ev);
    }

    @Override protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Every layout pass, not only the first, replays the entrance for all current children.
        for(int i = 0; i < getChildCount(); ++i) {
            animate(getChildAt(i), i);
            // Example: with five children the start delays are 0 to 400 ms, and the unlock is
            // posted 400 ms after this layout pass.
            if(i == getChildCount() - 1) {
                //unlock scrolling when the last item has been animated
                getHandler().postDelayed(new Runnable() {
                    @Override public void run() {
                        mScrollable = true;
                    }
                }, i * 100);
            }
        }
    }

    private void animate(View view, int offset) {
        // Cancelling first stops a repeated layout pass from stacking animations; each child
        // restarts 100 px lower and fully transparent.
        view.animate().cancel();
        view.setTranslationY(100);
        view.setAlpha(0);
        view.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(500)
                .setStartDelay(offset*100);
    }
}

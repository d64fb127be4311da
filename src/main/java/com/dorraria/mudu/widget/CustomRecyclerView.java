package com.dorraria.mudu.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView whose touch events are first shown to a {@link DispatchTouchListener}, so that a
 * horizontal list inside a vertical one can give up a gesture to the outer list.
 */
public class CustomRecyclerView extends RecyclerView {

    private DispatchTouchListener mDispatchTouchListener;

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null removes the listener, and every event then goes to the list as usual.
     */
    public void setDispatchTouchListener(DispatchTouchListener listener) {
        mDispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the listener answers false this list does not take the event.
        if (mDispatchTouchListener != null && !mDispatchTouchListener.dispatchTouchEvent(ev)) {
            // Returning false on ACTION_DOWN means the parent sends no more of that gesture to
            // this list.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface DispatchTouchListener {
        /**
         * @return true to let this list handle the event, false to pass it on
         */
        boolean dispatchTouchEvent(MotionEvent event);
    }
}

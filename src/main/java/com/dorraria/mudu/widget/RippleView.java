/*
 * Paints a release ripple over the children. onTouchEvent starts it on an in-bounds ACTION_UP of
 * an enabled, clickable view. startRipple runs a 0-to-1 ValueAnimator that invalidates on every
 * frame. dispatchDraw draws the circle after the children from the current fraction. A non-null
 * mAnimator marks a ripple in progress; the end listener clears it and detaching cancels it.
 */
package com.dorraria.mudu.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Clickable container that, when a touch is released inside it, draws a grey circle spreading
 * from the touch point over its children and fading out. Clicks are handled as usual.
 */
public class RippleView extends RelativeLayout {
    private static final int RIPPLE_DURATION = 250; // 点击后调用方延时300ms再处理，动画在此之前结束
    /**
     * Peak alpha out of 255; the ripple starts at this value and falls linearly to 0.
     */
    private static final int RIPPLE_ALPHA = 0x33;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mX, mY, mMaxRadius;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the colour is used from here; the alpha is set again on every draw.
        mPaint.setColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bounds check skips the ripple when the finger was lifted outside the view. The event
        // still goes to super in every case, so click handling is unchanged.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled() && isClickable()
                && event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
            startRipple(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        // Cancelling ends the old animation at once, and its end listener may null mAnimator,
        // which is reassigned just below.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mX = x;
        mY = y;
        // 半径到最远的角为止
        mMaxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        // Example: a tap at (50, 20) in a 200×100 view gives hypot(150, 80) = 170, so the circle
        // grows from 0 to 170 px over 250 ms.
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(RIPPLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The identity check stops an old, cancelled animator from clearing a newer one.
                if (mAnimator == animation) {
                    mAnimator = null;
                }
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAnimator != null) {
            // At fraction 0.5 the alpha is 0x33 × 0.5 = 25 and the radius is half of mMaxRadius.
            float fraction = (Float) mAnimator.getAnimatedValue();
            mPaint.setAlpha((int) (RIPPLE_ALPHA * (1 - fraction)));
            canvas.drawCircle(mX, mY, mMaxRadius * fraction, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}

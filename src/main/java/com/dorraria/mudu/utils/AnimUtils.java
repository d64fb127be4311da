/*
 * Static helpers that start view animations for fades, rotations and sliding fades. Each call
 * builds a new Animation or AnimationSet and starts it right away on the given view. Some helpers
 * also change the view's visibility, either at once or when the animation ends. Durations are in
 * milliseconds and distances and pivots in pixels.
 */
package com.dorraria.mudu.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

    //淡入 fadeTime ms，保持 showTime ms，再淡出 fadeTime ms
    public static void fadeInFadeOut(final View view, int fadeTime, int showTime) {
        // true makes the three alpha steps share one interpolator. The steps are placed in
        // sequence by start offsets, e.g. fadeTime 300 and showTime 2000 give fade in over 0-300
        // ms, hold over 300-2300 ms and fade out over 2300-2600 ms.
        AnimationSet animSet = new AnimationSet(true);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(fadeTime);

        // The hold step keeps alpha at 1 during the gap, so the set covers the whole visible span.
        AlphaAnimation keep = new AlphaAnimation(1, 1);
        keep.setDuration(showTime);
        keep.setStartOffset(fadeTime);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(fadeTime);
        fadeOut.setStartOffset(fadeTime + showTime);

        animSet.addAnimation(fadeIn);
        animSet.addAnimation(keep);
        animSet.addAnimation(fadeOut);
        // No fillAfter is set and visibility is not changed, so once the set ends the view draws
        // with its own alpha again.
        view.startAnimation(animSet);
    }

    /**
     * The alpha animation begins at 0, so making the view visible right after starting it does not
     * flash it at full opacity.
     */
    public static void fadeIn(View view, int fadeTiem) {
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(fadeTiem);
        view.startAnimation(fadeIn);
        // Visibility changes as soon as the fade starts, not when it ends.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The view is marked INVISIBLE at once. A parent still draws a child whose animation is
     * running, so the fade plays and the view stays hidden after it.
     */
    public static void fadeOut(View view, int fadeTiem) {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(fadeTiem);
        view.startAnimation(fadeOut);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as fadeOut, but GONE also gives up the layout space at once, so neighbouring views move
     * before the fade finishes.
     */
    public static void fadeGone(View view, int fadeTiem) {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(fadeTiem);
        view.startAnimation(fadeOut);
        view.setVisibility(View.GONE);
    }

    /**
     * The pivot is half the current width and height, e.g. a 200x100 view turns about (100, 50).
     * Before layout both are 0, and it then turns about the top-left corner.
     */
    public static void rotateByCenter(View view, float fromDegrees, float toDegrees, long duration) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, view.getWidth() * 0.5f, view.getHeight() * 0.5f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Same centre pivot, repeated repeatCount extra times; Animation.INFINITE (-1) makes it spin
     * until cleared.
     */
    public static void rotateByCenter(View view, float fromDegrees, float toDegrees, long duration, int repeatCount) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, view.getWidth() * 0.5f, view.getHeight() * 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        view.startAnimation(animation);
    }

    /**
     * The pivot is in absolute pixels measured from the view's left and top edges.
     */
    public static void rotate(View view, float fromDegrees, float toDegrees, float pivotX, float pivotY, int duration) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * The view is made visible first and then slides from fromX pixels off its place to its
     * laid-out position while fading in, e.g. fromX -100 enters from 100 px to the left.
     */
    public static void leftFadeIn(final View view, float fromX, int fadeTime) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation trans = new TranslateAnimation(fromX, 0, 0, 0);
        trans.setDuration(fadeTime);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(fadeTime);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(trans);
        animationSet.addAnimation(alpha);
        view.startAnimation(animationSet);
    }

    /**
     * Slides from the laid-out position by toX pixels while fading out. Visibility is left alone
     * until the end callback fires, so the view stays visible while it moves.
     */
    public static void leftFadeOut(final View view, float toX, int fadeTime) {

        TranslateAnimation trans = new TranslateAnimation(0, toX, 0, 0);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        trans.setDuration(fadeTime);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(fadeTime);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(trans);
        animationSet.addAnimation(alpha);
        view.startAnimation(animationSet);
    }
}

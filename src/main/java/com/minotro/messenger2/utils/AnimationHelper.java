package com.minotro.messenger2.utils;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Shows and hides views with the animations library.
 */
public class AnimationHelper {

    /**
     * Makes the view visible and plays the animation on it.
     */
    public static void showView(Techniques technique, long duration, View view) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(technique).duration(duration).playOn(view);
    }

    /**
     * Plays the animation on the view, which is GONE once it has ended.
     */
    public static void hideView(Techniques technique, long duration, final View view) {
        YoYo.with(technique).duration(duration).onEnd(animator -> view.setVisibility(View.GONE)).playOn(view);
    }
}

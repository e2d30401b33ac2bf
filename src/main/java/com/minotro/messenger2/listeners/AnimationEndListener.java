package com.minotro.messenger2.listeners;

/**
 * Callback interface with one no-argument method, onAnimationEnd, for implementers.
 */
public interface AnimationEndListener {
    void onAnimationEnd();
}

/*
 * Each method wraps PropertyValuesHolder.ofFloat with a fixed View property name, so callers pass
 * only the values. With one value the animation runs from the property's current value to it; with
 * two or more the values are spread over the run in order.
 */
package com.teldevio.magicairwear.utils;

import android.animation.PropertyValuesHolder;

/**
 * Property holders for the arc menu's show and hide animations.
 */
public class AnimatorUtils {

    /**
     * View rotation is in degrees about the view's pivot.
     */
    public static PropertyValuesHolder rotation(float... values) {
        return PropertyValuesHolder.ofFloat("rotation", values);
    }

    public static PropertyValuesHolder scaleX(float... values) {
        return PropertyValuesHolder.ofFloat("scaleX", values);
    }

    public static PropertyValuesHolder scaleY(float... values) {
        return PropertyValuesHolder.ofFloat("scaleY", values);
    }

    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat("translationX", values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat("translationY", values);
    }
}

package com.teldevio.magicairwear.utils;

import java.text.DecimalFormat;

/**
 * Two-digit numbers for the gauge labels and the bar animation steps.
 */
public class NumberUtils {

    public static String formatAnime(int number) {
        return new DecimalFormat("00").format(number);
    }
}

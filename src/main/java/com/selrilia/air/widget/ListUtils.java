/*
 * Returns true only for a non-null list holding at least one element.
 */
package com.selrilia.air.widget;

import java.util.List;

class ListUtils {
    public static boolean isNotEmpty(List d) {
        if (d != null && d.size() > 0) return true;
        else return false;
    }
}

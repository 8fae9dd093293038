package com.syritia.meshapp.common;

import android.content.Context;

/**
 * Screen size helpers.
 */
public class DensityUtil {

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

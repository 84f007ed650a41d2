/*
 * Reads the default display's size through the WindowManager system service into a new Point,
 * which is returned.
 */
package com.calvofen.sdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenHelper {

    /**
     * The size of the default display, in pixels
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}

/*
 * Converts between density-independent and physical pixels, using the display density of the
 * context's resources.
 */
package de.alrelix.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Helper class for converting between pixels and density-independent values.
 */
public class DimensionUtil {


    /**
     * Rounds to the nearest pixel: at density 2.0, 10.4 dp gives 20.8, returned as 21.
     */
    public static int getPixelValueFromDimension(Context context, float dpValue){
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics()));
    }

    public static float getDimensionValueFromPixel(Context context, int px){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // No rounding here: 21 px at density 2.0 gives 10.5.
        return px / metrics.density;
    }

}

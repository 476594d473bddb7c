/*
 * Tints the first layer of the rating bar's progress drawable gray in every constructor. Only a
 * LayerDrawable with at least one layer is changed; any other drawable is left as it is.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RatingBar;

import de.alrelix.R;

/**
 * A Rating Bar whose background layer is tinted in code.
 */
public class MyRatingBar extends RatingBar {
    public MyRatingBar(Context context) {
        super(context);
        tintProgress(context);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tintProgress(context);
    }

    public MyRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tintProgress(context);
    }

    private void tintProgress(Context context) {
        final Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable instanceof LayerDrawable) {
            final LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
            if (layerDrawable.getNumberOfLayers() > 0) {
                final Drawable drawable = layerDrawable.getDrawable(0);
                // SRC_ATOP keeps the layer's shape and alpha but paints its opaque pixels in the
                // gray color.
                drawable.setColorFilter(context.getResources().getColor(R.color.gray_c), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}

/*
 * Lays out children as a normal FrameLayout except that the child with id web_view_container is
 * measured with an UNSPECIFIED height, so it can grow taller than the frame; all other children
 * get the parent's height spec unchanged.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import de.alrelix.R;

/**
 * Frame layout that measures the web view container with an unspecified
 * height so that it takes as much space as needed.
 */
public class FakeScrollFrameLayout extends FrameLayout {

    public FakeScrollFrameLayout(Context context) {
        super(context);
    }

    public FakeScrollFrameLayout(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public FakeScrollFrameLayout(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The frame's height stays in the spec only as a size hint, e.g. 800 AT_MOST becomes 800
        // UNSPECIFIED.
        int heightMeasureSpec = (child.getId() != R.id.web_view_container) ? parentHeightMeasureSpec :
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED);
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                heightMeasureSpec, heightUsed);
    }

}

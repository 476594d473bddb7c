/*
 * Overrides measuring so that, when the indexed child exists, the pager is forced to a square
 * size. The side is the smaller of the pager's own measured width and height.
 */
package de.dordefen.android.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapContentViewPager extends ViewPager {

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only ever 0 here, so the first child is the one checked.
     */
    private int childIndex = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            View childView = getChildAt(childIndex);
            if (childView != null) {
                // Measures the child with an unbounded height so it can take its natural size.
                childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // Reads the pager's measured size as it stands before super.onMeasure runs, and
                // takes the smaller side.
                int minDim = Math.min(getMeasuredHeight(),  getMeasuredWidth());
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(minDim, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(minDim, MeasureSpec.EXACTLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

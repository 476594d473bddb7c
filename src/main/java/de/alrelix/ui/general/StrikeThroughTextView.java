/*
 * A TextView that draws its text struck through from construction on.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikeThroughTextView extends TextView {
    public StrikeThroughTextView(Context context) {
        super(context);
        applyStrikeThrough();
    }

    public StrikeThroughTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStrikeThrough();
    }

    public StrikeThroughTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStrikeThrough();
    }

    private void applyStrikeThrough() {
        // OR-ing the flag into the current paint flags keeps flags that are already set, such as
        // anti-aliasing.
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}

/*
 * A TextView that sets the serif typeface in each constructor, after the attributes are applied,
 * so it overrides any typeface given in a style or XML.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SerifTextView extends TextView {
    public SerifTextView(Context context) {
        super(context);
        applySerifFont();
    }

    public SerifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySerifFont();
    }

    public SerifTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySerifFont();
    }

    private void applySerifFont() {
        setTypeface(Typeface.SERIF);
    }
}

/*
 * TextView that applies the NettoOT font in every constructor, loading a new Typeface from
 * fonts/NettoOT.otf each time a view is created.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BaseTextView extends TextView {
  public BaseTextView(Context context) {
    super(context);

    applyFont();
  }

  public BaseTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    applyFont();
  }

  public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    applyFont();
  }

  private void applyFont() {
    // createFromAsset throws if the asset is missing.
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/NettoOT.otf");
    setTypeface(typeface);
  }
}

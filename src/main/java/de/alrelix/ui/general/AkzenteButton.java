/*
 * Button whose background is rebuilt as a rounded GradientDrawable with an outline stroke. Each
 * constructor first sets strokeColor, strokeWidth and cornerRadius to defaults that XML attributes
 * may override, then calls updateBackground. updateBackground reads those fields, so the two calls
 * must run in this order.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import de.alrelix.R;
import de.alrelix.util.DimensionUtil;

public class AkzenteButton extends AppCompatButton {
  int strokeColor;
  float strokeWidth;
  float cornerRadius;

  public AkzenteButton(Context context) {
    super(context);
    setAttributes(null);
    updateBackground();
  }

  public AkzenteButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setAttributes(attrs);
    updateBackground();
  }

  public AkzenteButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setAttributes(attrs);
    updateBackground();
  }

  private void updateBackground() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setCornerRadius(cornerRadius);
    // Only a plain ColorDrawable background passes its fill color on. Any other background, such
    // as a default button drawable, leaves the new shape unfilled with only the stroke.
    if (getBackground() instanceof ColorDrawable) {
      ColorDrawable colorDrawable = (ColorDrawable) getBackground();
      gradientDrawable.setColor(colorDrawable.getColor());
    }
    // The width is truncated to whole pixels, so 1.7 becomes 1.
    gradientDrawable.setStroke((int) strokeWidth, strokeColor);
    setBackground(gradientDrawable);
  }

  private void setAttributes(@Nullable AttributeSet attrs) {
      strokeColor = getContext().getResources().getColor(R.color.leaflet_button_gray);
      strokeWidth = DimensionUtil.getDimensionValueFromPixel(getContext(), 1);
      cornerRadius = DimensionUtil.getDimensionValueFromPixel(getContext(), 10);

      // Without attributes, as from the one-argument constructor, the defaults stay. Each
      // attribute missing in XML also keeps its default.
      if (attrs != null) {
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AkzenteButton, 0, 0);
        try {
          strokeColor = styledAttributes.getColor(R.styleable.AkzenteButton_strokeColor, strokeColor);
          strokeWidth = styledAttributes.getDimension(R.styleable.AkzenteButton_strokeWidth, strokeWidth);
          cornerRadius = styledAttributes.getDimension(R.styleable.AkzenteButton_buttonCornerRadius, cornerRadius);
        } finally {
          // Recycled in finally so that the TypedArray is released even if a lookup throws.
          styledAttributes.recycle();
        }
      }
  }
}

/*
 * Text preference stored as an int: the entered text is parsed into an int before it is persisted,
 * and the stored int is turned back into text for display.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntEditTextPreference extends EditTextPreference {

  public IntEditTextPreference(Context context) {
    super(context);
  }

  public IntEditTextPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public IntEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected String getPersistedString(String defaultReturnValue) {
    // The passed default is ignored, so when nothing is stored the field shows -1.
    return String.valueOf(getPersistedInt(-1));
  }

  @Override
  protected boolean persistString(String value) {
    Integer i = 0;
    try {
      i = Integer.valueOf(value);
    } catch (Exception e) {
      // Not a number: persist 0.
    }
    return persistInt(i);
  }
}

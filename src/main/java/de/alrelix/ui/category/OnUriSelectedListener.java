/*
 * Callback receiving the Uri chosen in LineTree or UriDialogFragment.
 */
package de.alrelix.ui.category;

import android.net.Uri;

public interface OnUriSelectedListener {
  void onUriSelected(Uri url);
}

/*
 * Shows a single-choice dialog of labels and reports the Uri at the chosen index to its parent
 * fragment. newInstance packs the title, labels, Uris and preselected index into the arguments
 * bundle, so they survive re-creation. onCreate takes the listener from the parent fragment, and
 * onCreateDialog reads the bundle back. The label and Uri arrays are parallel: index i of one
 * matches index i of the other.
 */
package de.alrelix.ui.category;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class UriDialogFragment extends DialogFragment {
  public static UriDialogFragment newInstance(String title, String[] items, Uri[] uris, int selectedItemIndex) {
    UriDialogFragment fragment = new UriDialogFragment();

    Bundle args = new Bundle();
    args.putString("extraTitle", title);
    args.putStringArray("extraItems", items);
    args.putParcelableArray("extraUris", uris);
    args.putInt("extraSelectedItemIndex", selectedItemIndex);
    fragment.setArguments(args);
    return fragment;
  }

  private OnUriSelectedListener listener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The parent fragment must implement OnUriSelectedListener, otherwise this cast throws a
    // ClassCastException.
    listener = (OnUriSelectedListener) getParentFragment();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

    final String[] items = getArguments().getStringArray("extraItems");
    dialogBuilder = dialogBuilder.setTitle(getArguments().getString("extraTitle"));

    final int selectedItemIndex = getArguments().getInt("extraSelectedItemIndex");

    dialogBuilder.setSingleChoiceItems(items, selectedItemIndex, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Tapping the already selected entry leaves the dialog open and reports nothing.
        if (which != selectedItemIndex) {
          dismissAllowingStateLoss();
          Parcelable[] uris = getArguments().getParcelableArray("extraUris");
          listener.onUriSelected((Uri) uris[which]);
        }
      }
    });

    return dialogBuilder.create();
  }
}

/*
 * A dialog fragment that lists items with checkboxes and reports a tapped item to its parent
 * fragment. newInstance stores the title, items, initial checks and the caller's position in the
 * arguments Bundle, so they survive recreation. onCreate takes the parent fragment as the
 * listener. Each checkbox tap dismisses the dialog and passes on the tapped index together with
 * the stored position.
 */
package de.alrelix.ui.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class MultiSelectDialogFragment extends DialogFragment {
    private Listener listener;

    public interface Listener {
        void onIndexSelected(int selectedIndex, int position);
    }

    public static MultiSelectDialogFragment newInstance(final String title, final String[] items, final boolean[] checkedItems, final int position) {
        final MultiSelectDialogFragment fragment = new MultiSelectDialogFragment();
        final Bundle args = new Bundle();
        args.putString("extraTitle", title);
        args.putStringArray("extraItems", items);
        args.putBooleanArray("extraCheckedItems", checkedItems);
        args.putInt("extraPosition", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement Listener, or this cast throws ClassCastException.
        // That holds only when the dialog is shown with the parent's child fragment manager, as
        // MultiSelectionList does.
        this.listener = (Listener) getParentFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = getArguments().getStringArray("extraItems");
        return builder
                .setTitle(getArguments().getString("extraTitle"))
                .setMultiChoiceItems(items, getArguments().getBooleanArray("extraCheckedItems"),
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Any single tap closes the dialog. isChecked is not passed on, so
                                // the listener learns only which index was tapped. Dismissing with
                                // state loss allowed avoids an exception if the tap comes after
                                // the state has been saved.
                                dismissAllowingStateLoss();
                                // The position comes back unchanged, so one parent can tell
                                // several lists apart.
                                listener.onIndexSelected(which, getArguments().getInt("extraPosition"));
                            }
                        }
                ).create();
    }
}

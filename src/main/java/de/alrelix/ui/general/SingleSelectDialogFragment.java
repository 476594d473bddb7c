/*
 * A dialog fragment that offers a list of items with one choice and reports the picked item to its
 * parent fragment. newInstance stores the title, items, preselected index and the caller's
 * position in the arguments Bundle, so they survive recreation. onCreate takes the parent fragment
 * as the listener. Any tap on an item dismisses the dialog and passes on the index with the stored
 * position.
 */
package de.alrelix.ui.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class SingleSelectDialogFragment extends DialogFragment {
    private Listener listener;

    public interface Listener {
        void onIndexSelected(int selectedIndex, int position);
    }

    public static SingleSelectDialogFragment newInstance(final String title, final String[] items, final int selectedLabelIndex, final int position) {
        final SingleSelectDialogFragment singleSelectDialogFragment = new SingleSelectDialogFragment();
        final Bundle args = new Bundle();
        args.putString("extraTitle", title);
        args.putStringArray("extraItems", items);
        args.putInt("extraSelectedLabelIndex", selectedLabelIndex);
        args.putInt("extraPosition", position);
        singleSelectDialogFragment.setArguments(args);
        return singleSelectDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement Listener, or this cast throws ClassCastException.
        // That holds when the dialog is shown with the parent's child fragment manager, as
        // SingleSelectionList does.
        this.listener = (Listener) getParentFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = getArguments().getStringArray("extraItems");
        return builder
                .setTitle(getArguments().getString("extraTitle"))
                .setSingleChoiceItems(items, getArguments().getInt("extraSelectedLabelIndex"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes on the first tap. Allowing state loss avoids an exception
                                // if the tap comes after the host has saved its state.
                                dismissAllowingStateLoss();
                                // The position comes back unchanged, so one parent can tell
                                // several lists apart.
                                listener.onIndexSelected(which, getArguments().getInt("extraPosition"));
                            }
                        }
                ).create();
    }
}

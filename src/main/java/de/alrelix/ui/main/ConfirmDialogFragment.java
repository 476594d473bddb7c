/*
 * Yes/no confirmation dialog that keeps its settings in the fragment arguments, so a recreated
 * dialog rebuilds the same message and labels. A yes click reports the dialog type and the
 * caller's extra bundle to the hosting activity.
 */
package de.alrelix.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import de.alrelix.R;

public class ConfirmDialogFragment extends DialogFragment {

	private Listener listener;


	public static ConfirmDialogFragment newInstance(Type type, String message) {
		return newInstance(type, message, null);
	}


	public static ConfirmDialogFragment newInstance(Type type, String message, Bundle dialogOptions) {
		return newInstance(type, message, dialogOptions, R.string.yes, R.string.no);
	}


	public static ConfirmDialogFragment newInstance(Type type, String message, Bundle dialogOptions, int idTextYes, int idTextNo) {
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		// The type is stored as its ordinal, so reordering Type changes which value a saved dialog
		// reads back.
		args.putInt("extraType", type.ordinal());
		args.putString("extraMessage", message);
		args.putBundle("extraArguments", dialogOptions);
		args.putInt("extraIdYes", idTextYes);
		args.putInt("extraIdNo", idTextNo);

		dialog.setArguments(args);

		return dialog;
	}


	private Type getDialogType() {
		return Type.values()[getArguments().getInt("extraType")];
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement Listener; any other activity fails here with a
		// ClassCastException.
		this.listener = (Listener) activity;
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The extra bundle is read at click time and is null when the dialog was created
				// without options.
				Bundle extra = getArguments().getBundle("extraArguments");

				listener.onDialogConfirmedWithYes(getDialogType(), extra);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("extraMessage"))
				.setPositiveButton(getArguments().getInt("extraIdYes"), yesListener)
				.setNegativeButton(getArguments().getInt("extraIdNo"), null);

		return builder.create();
	}


	enum Type {

		EXIT_FLOW, EXIT_APP, OPEN_WEBSITE, RATE_APP
	}


	interface Listener {

		void onDialogConfirmedWithYes(Type type, Bundle extra);
	}
}

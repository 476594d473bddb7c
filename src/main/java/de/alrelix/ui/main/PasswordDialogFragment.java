/*
 * Shows a dialog with one text field that cannot be cancelled. When OK is pressed, input equal to
 * ANSWER marks the user as an authorized developer in Settings. Input equal to Checksum opens a
 * second dialog that shows Colors.getCheckColorWithValidation. Any other input, or Cancel, closes
 * the dialog and changes nothing.
 */
package de.alrelix.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.EditText;

import de.alrelix.R;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.util.Colors;

public class PasswordDialogFragment extends DialogFragment {

	public static final String ANSWER = "42";
	public static final String Checksum = "checksum";

	public PasswordDialogFragment() {
		// Back and outside touches do not close the dialog; only the buttons do.
		setCancelable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog exists only after onCreateDialog has run, which is why the keyboard request
		// is made here so it appears when the dialog is shown.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final EditText input = new EditText(getActivity());
		input.setHint(getString(R.string.dialog_password_hint));

		builder.setTitle(R.string.dialog_password)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The comparison is exact and case-sensitive against the raw field
								// text.
								if (!input.getText().toString().equals(ANSWER)) {
									if (input.getText().toString()
											.equals(Checksum)) {
										// A separate support-library dialog is opened, and its
										// only button just dismisses it.
										android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
												getActivity());
										builder.setTitle("Checksum");
										builder.setMessage(Colors
												.getCheckColorWithValidation(getActivity()));
										builder.setPositiveButton(
												android.R.string.yes,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.create().show();
									}
								} else {
									Settings.getInstance().setAuthorizedDeveloper(true);
								}

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setView(input);

		return builder.create();
	}

}

/*
 * Shows a non-cancelable dialog for a JavaScript alert, confirm or prompt and routes the user's
 * answer back through the hosting activity. newInstance stores the type, message and default value
 * in the arguments. onCreateDialog reads them to add an input field for prompts and a cancel
 * button for every type except alerts. A button press packs a confirmed flag and the input into a
 * Bundle, and sendResult hands it with the type to UriActivity.receiveContentDialogResult.
 * handleResult later unpacks that Bundle and confirms or cancels the pending result on a
 * MyWebView.
 */
package de.alrelix.ui.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import de.alrelix.R;
import de.alrelix.ui.main.UriActivity;

public class JsDialogFragment extends DialogFragment {
    /**
     * The keys "confirmed" and "input" must match those read by isConfirmed and getInput, because
     * handleResult only ever sees this Bundle.
     */
    private static Bundle createResultBundle(boolean confirmed, String input) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("confirmed", confirmed);
        bundle.putString("input", input);
        return bundle;
    }
    private EditText createInputView(String value) {
        EditText inputView = new EditText(getActivity());
        // The fixed id android.R.id.input lets onConfirm find the field again through the dialog
        // without keeping a reference to it.
        inputView.setId(android.R.id.input);
        if (value != null) {
            inputView.setText(value);
        }
        return inputView;
    }
    private void sendResult(boolean confirmed, String input) {
        int type = getArguments().getInt("type");
        Bundle data = createResultBundle(confirmed, input);
        // The host activity must be a UriActivity; any other host makes this cast throw
        // ClassCastException.
        UriActivity activity = (UriActivity)getActivity();
        activity.receiveContentDialogResult(type, data);
    }
    private static boolean isConfirmed(Bundle data) {
        return data.getBoolean("confirmed");
    }
    private static String getInput(Bundle data) {
        return data.getString("input");
    }
    public static void handleResult(MyWebView webView, Bundle data) {
        // A Bundle without a "confirmed" key reads as false, so it cancels rather than confirms.
        if (isConfirmed(data)) {
            webView.confirmJsResult(getInput(data));
        } else {
            webView.cancelJsResult();
        }
    }
    public static JsDialogFragment newInstance(int type, String message) {
        // A null default value leaves a prompt's input field empty.
        return newInstance(type, message, null);
    }
    public static JsDialogFragment newInstance(int type, String message,
                                               String defaultValue) {
        JsDialogFragment f = new JsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("message", message);
        args.putString("defaultValue", defaultValue);
        f.setArguments(args);
        f.setCancelable(false); // Force user to make a choice.
        return f;
    }
    private void onConfirm() {
        // Input stays null for alerts and confirms, which have no input view, and confirmJsResult
        // ignores the input for those anyway.
        String input = null;
        Dialog dialog = getDialog();
        if (dialog != null) {
            View inputView = dialog.findViewById(android.R.id.input);
            if (inputView instanceof EditText) {
                input = ((EditText)inputView).getText().toString();
            }
        }
        sendResult(true, input);
    }
    /**
     * Sends a negative answer with no input, which makes handleResult cancel the pending
     * JavaScript result.
     */
    public void onCancel() {
        sendResult(false, null);
    }
    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt("type");
        String message = getArguments().getString("message");
        String defaultValue = getArguments().getString("defaultValue");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message);
        // A prompt needs an input field.
        if (type == WebFragment.TYPE_JS_PROMPT) {
            EditText inputView = createInputView(defaultValue);
            builder = builder.setView(inputView);
        }
        // Every dialog type gets OK, and OK always reports a confirmation; it carries the field's
        // text only for prompts.
        builder = builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int whichButton) {
                onConfirm();
            }
        });
        // A plain alert has no cancel button.
        if (type != WebFragment.TYPE_JS_ALERT) {
            builder = builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    onCancel();
                }
            });
        }
        return builder.create();
    }
}

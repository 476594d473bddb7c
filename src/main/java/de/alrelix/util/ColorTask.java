/*
 * Runs the package checksum comparison from Colors on a background thread and reports a mismatch
 * on the UI thread. checkInBackground computes the CRC of the installed package and looks it up in
 * Colors.RANDOM_COLORS. A hit sets Colors.COLOR_EXIST; a miss returns Colors.COLOR_KEY unless the
 * list holds the suppressing entry. handleResult then shows the blocking dialog from
 * Colors.showMainColor, whose button ends the process.
 */
package de.alrelix.util;

import android.content.Context;
import android.os.AsyncTask;

import de.alrelix.R;
import de.alrelix.ui.log.Logs;

import java.util.Arrays;
import java.util.List;

/**
 * Verifies the checksum of the installed package in the background.
 */
class ColorTask extends AsyncTask {

    private Context context;

    public ColorTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void handleResult(String result) {
        if (result == Colors.COLOR_KEY) {
            Colors.showMainColor(context, context.getResources().getString(R.string.security_error_checksum) + Long.toString(Colors.getCheckColor(context)));
        }
        super.onPostExecute(result);
    }

    protected String checkInBackground(Void... params) {
        // With no list set, nothing is checked, and the empty result shows no dialog.
        if (Colors.RANDOM_COLORS != null) {
            Long color_check = Colors.getCheckColor(context);
            if (color_check != null) {
                List<String> colors = Arrays.asList(Colors.RANDOM_COLORS);
                if (colors.contains(Long.toString(color_check))) {
                    Logs.d("SECURITY: Checksum correct");
                    Colors.COLOR_EXIST = true;
                } else {
                    // A list holding this entry suppresses the mismatch result.
                    if (!colors.contains("52Hs2atnRJfW2GA")) {
                        return Colors.COLOR_KEY;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Bridges the raw AsyncTask signature to the typed methods; Colors.setMainColor passes an
     * empty Void array.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return checkInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

}

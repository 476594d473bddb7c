/*
 * Guards the app against a modified package, a rooted device and a debuggable build, each by a
 * blocking dialog whose only button exits the process. The package check takes a CRC32 of the
 * installed package file and looks up its decimal string in RANDOM_COLORS, which must be filled
 * before any check runs. COLOR_EXIST records a match, so setMainColor skips later background
 * checks. checkCheckColor does this on the calling thread and ColorTask does it in the background;
 * getCheckColorWithValidation returns the outcome as text instead of acting on it.
 */
package de.alrelix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import de.alrelix.R;
import de.alrelix.ui.log.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class Colors {

    /**
     * Marker result from ColorTask meaning the checksum is not in the list.
     */
    public static final String COLOR_KEY = "MAIN_COLOR";

    /**
     * Accepted checksums as decimal strings; null turns every checksum comparison off.
     */
    public static String[] RANDOM_COLORS;
    
    public static Boolean COLOR_EXIST = false;

    public static void checkCheckColor(Context context) {
        if (RANDOM_COLORS != null) {
            Long color_check = getCheckColor(context);
            if (color_check != null) {
                List<String> colors = Arrays.asList(RANDOM_COLORS);
                if (colors.contains(Long.toString(color_check))) {
                    Logs.d("SECURITY: Checksum correct");
                    COLOR_EXIST = true;
                }else{
                    // A list holding this entry suppresses the dialog.
                    if(!colors.contains("52Hs2atnRJfW2GA")) {
                        showMainColor(context,context.getResources().getString(R.string.security_error_checksum)+Long.toString(getCheckColor(context)));
                    }
                }
            }
        }
    }

    /**
     * Reads the whole package file through a CRC32-checked stream. read returns -1 only at the
     * end, so the empty loop drains the stream and the CRC then covers every byte.
     */
    public static long getCheckColor(Context context) {
        String filePath = context.getPackageCodePath();
        Long chk = null;
        try {
            FileInputStream fis       = new FileInputStream(new File(filePath));
            CRC32 crc                 = new CRC32();
            CheckedInputStream checker = new CheckedInputStream(fis, crc);
            byte[] buf                = new byte[80];
            while (checker.read(buf) >= 0) {}
            chk = crc.getValue();
        }catch (Exception checkException) {
            checkException.printStackTrace();
        }
        return chk;
    }

    public static  String getCheckColorWithValidation(Context context) {
        String resultString = "";
        if (RANDOM_COLORS != null) {
            Long color_check = getCheckColor(context);
            if (color_check != null) {
                List<String> colors = Arrays.asList(RANDOM_COLORS);
                String sColor = Long.toString(color_check);
                // The result reads like "<checksum> | checksum correct", or stays empty when
                // RANDOM_COLORS is null.
                resultString = "" + sColor;
                if (colors.contains(Long.toString(color_check))) {
                    Logs.d("SECURITY: Checksum correct");
                    resultString = resultString+" | checksum correct";
                    COLOR_EXIST = true;
                }else{
                    resultString = resultString+" | checksum failure";
                }
            }
        }
        return resultString;
    }

    public static void setMainColor(Context context) {

        // Root takes precedence, so a rooted debuggable build shows only the root message; the
        // checksum task below still starts when no match is recorded.
        if (RootUtil.isDeviceRooted()) {
            showMainColor(context, context.getResources().getString(R.string.security_error_jailbreak));
        } else if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            showMainColor(context,context.getResources().getString(R.string.security_error_debug));
        }

        if (COLOR_EXIST == false ) {
            new ColorTask(context).execute(new Void[0]);
        }

    }

    public static void showMainColor(Context context,String answer) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(answer);
        // The dialog cannot be cancelled, so OK, which ends the process, is the only way out.
        alertDialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.exit(0);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}

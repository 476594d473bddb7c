/*
 * Runs a camera barcode scanner and hands back the first decoded barcode as an activity result
 * carrying its format name and contents. The scanner view is only created once the camera
 * permission is held, either at creation or after the permission request returns; if refused, a
 * dialog explains why, and pressing its button finishes the activity. Camera start and stop follow
 * onResume and onPause, and both skip the work while no view exists.
 */
package de.alrelix.ui.scan;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import de.alrelix.R;
import de.alrelix.util.Colors;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, ZBarScannerView.ResultHandler {

    /**
     * These action and extra names form the contract with callers that read the scan result from
     * the returned intent.
     */
    public static final String ACTION_BARCODE_SCAN = "android.intent.action.BARCODE_SCAN";
    public static final String EXTRA_FORMAT = "android.intent.extra.FORMAT";
    public static final String EXTRA_CONTENTS = "android.intent.extra.CONTENTS";
    private ZBarScannerView scannerView;

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent();
        // The format is stored by name, so the receiver needs no scanner-library types.
        intent.putExtra(EXTRA_FORMAT, result.getBarcodeFormat().getName());
        intent.putExtra(EXTRA_CONTENTS, result.getContents());
        setResult(RESULT_OK, intent);
        // The first decoded barcode ends the scan; no further results are handled.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Colors.setMainColor(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            scannerView = new ZBarScannerView(this);
            setContentView(scannerView);
        } else {
            // The view is not created here; onRequestPermissionsResult does that once the user
            // answers. Request code 1 is not checked on return.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scannerView != null) {
            scannerView.stopCamera();           // Stop camera on pause
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted request delivers an empty result array
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scannerView = new ZBarScannerView(this);
            setContentView(scannerView);
        } else {
            new AlertDialog.Builder(this).setMessage(getString(R.string.need_permission_camera))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until permission is granted, so resuming without permission starts nothing. The
        // handler is set on every resume, before the camera starts.
        if (scannerView != null) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();          // Start camera on resume
        }
    }
}

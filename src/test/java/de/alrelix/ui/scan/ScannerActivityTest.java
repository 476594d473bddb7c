/*
 * Drives the scan flow under Robolectric. The search screen's scan button goes through
 * MainActivity, which starts ScannerActivity for a result. When camera permission is denied, a
 * message closes the scanner. When a code is decoded, the scanner returns RESULT_OK, and
 * MainActivity turns that result into a category screen that lists the matching product.
 */
package de.alrelix.ui.scan;

import static de.alrelix.ui.category.CategoryScreenTest.items;
import static de.alrelix.ui.category.CategoryScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.ui.category.CategoryFragment;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.search.SearchActivity;
import de.alrelix.ui.search.SearchActivityTest;

import java.util.Arrays;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ScannerActivityTest {

  @Test
  public void scanFromSearchBecomesSearchForTheCode() {
    ActivityController<MainActivity> main = Launch.main();
    MainActivity activity = main.get();
    SearchActivity search = SearchActivityTest.openSearch(activity);
    search.findViewById(R.id.scan).performClick();
    // The search screen's started intent is delivered to MainActivity as a new intent, because
    // MainActivity is the one that then starts the scanner for a result.
    main.newIntent(shadowOf(search).getNextStartedActivity());
    ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();

    // Without camera permission the message closes the scanner.
    ScannerActivity denied = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup().get();
    // Setting up the scanner asks for the camera permission, and the test then answers that
    // request itself with a denial.
    assertEquals(Manifest.permission.CAMERA, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
    denied.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_DENIED});
    AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.need_permission_camera),
        ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    // Confirming the message is what closes the scanner.
    message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Wait.until(denied::isFinishing);

    // The ZBar view's native decoder needs a device: hand its result over as the view would.
    ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup().get();
    Result result = new Result();
    result.setContents("4001234500035");
    result.setBarcodeFormat(BarcodeFormat.EAN13);
    // The result is built by hand as an EAN-13 code and passed straight to handleResult.
    scanner.handleResult(result);
    assertTrue(scanner.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    // The scanner's result intent goes back to MainActivity under the original request, as the
    // framework would do when the scanner closes.
    shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    View view = waitFor(activity, CategoryFragment.class).getView();
    // Only the product matching the scanned code is listed.
    Wait.until(() -> items(view).equals(Arrays.asList("Still mineral water")));
  }
}

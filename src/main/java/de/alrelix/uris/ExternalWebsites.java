/*
 * Opens a URI with ACTION_VIEW in the first resolving activity that belongs to another package, so
 * the link never comes back into this app. Every failure is tracked and shown to the user as a
 * message.
 */
package de.alrelix.uris;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import de.alrelix.R;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.main.MyApplication;

public final class ExternalWebsites {
    private ExternalWebsites() {}

    public static void launch(Context context, Uri uri) {
        try {
            final String myPackageName = context.getPackageName();
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // The app's own package is skipped, and the first other resolver in the returned order
            // wins.
            for (ResolveInfo resInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
                String packageName = resInfo.activityInfo.packageName;
                if (!packageName.equals(myPackageName)) {
                    intent.setPackage(packageName);
                    context.startActivity(intent);
                    return;
                }
            }

            // Reached when no resolver comes from another package; throwing here sends it to the
            // same catch as a failed start.
            throw new RuntimeException("could not find browser activity");
        } catch (Exception ex) {
            MyApplication.trackThrowable(ex, false, uri);
            Logs.message(context.getString(R.string.could_not_open_browser), false);
        }
    }
}

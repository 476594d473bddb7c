/*
 * Turns an incoming GCM message into a system notification that reopens MainActivity.
 * onMessageReceived acts only when the bundle holds all four keys url, navigation, title and body.
 * showNotification builds an intent whose data is the LocalizeUtil base URL plus the url value,
 * tagged with ACTION_GCM_NOTIFICATION and carrying the navigation value under EXTRAS_GCM_NAV_KEY.
 * It wraps that intent in a one-shot PendingIntent and posts the notification.
 */
package de.alrelix.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import de.alrelix.R;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.util.LocalizeUtil;

public class GcmNotificationListenerService extends GcmListenerService {

    private static final String TAG = GcmNotificationListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i(TAG, "onMessageReceived");

        // A null bundle or a message missing any of the four keys is dropped without a
        // notification.
        if (data != null && data.containsKey("url") && data.containsKey("navigation") && data.containsKey("title") && data.containsKey("body")) {
            String title = data.getString("title");
            String message = data.getString("body");
            String url = data.getString("url");
            String action = data.getString("navigation");
            showNotification(title, message, url, action);
        }
    }

    private void showNotification(String title, String message, String url, String action) {
        Intent mainActivity = new Intent(this, MainActivity.class);
        // This is plain string concatenation with no separator added, so the url value must supply
        // any slash the base URL lacks.
        mainActivity.setData(Uri.parse(LocalizeUtil.getBaseUrl() + url));
        mainActivity.setAction(GcmSettings.ACTION_GCM_NOTIFICATION);
        mainActivity.putExtra(GcmSettings.EXTRAS_GCM_NAV_KEY, action);

        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front so it
        // receives this intent, instead of stacking a new copy.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0 /* Request code */,
                mainActivity,
                PendingIntent.FLAG_ONE_SHOT
        );

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_action_cart)
                .setColor(getResources().getColor(R.color.gray_3))
                .setSound(notificationSound)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is derived from the current time rather than fixed, so a later notification
        // normally gets a different id and appears beside earlier ones instead of replacing them.
        notificationManager.notify((int) System.currentTimeMillis() / 1000, notificationBuilder.build());
    }
}

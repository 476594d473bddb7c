/*
 * Fetches a GCM registration token for GCM_SENDER_ID on the IntentService worker thread and saves
 * it through GcmSettings. If fetching or saving throws, the stored token is removed, so a failed
 * refresh leaves no token behind.
 */
package de.alrelix.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class GcmRegistrationIntentService extends IntentService {
    public GcmRegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Make sure we don't get multiple instances cooking the same token in parallel
        try {
            // A string literal is interned, so every instance of this service locks the same
            // object.
            synchronized ("RegIntentService") {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(GcmSettings.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                Log.i("RegIntentService", "GCM Registration Token received");
                // setRegisteredGcmToken ignores a null token, which leaves any earlier token in
                // place.
                GcmSettings.setRegisteredGcmToken(this, token);
            }
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            GcmSettings.removeRegisteredGcmToken(this);
        }
    }
}

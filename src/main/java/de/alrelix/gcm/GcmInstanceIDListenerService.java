/*
 * When the instance ID token is refreshed, starts GcmRegistrationIntentService, which fetches the
 * new token and stores it through GcmSettings.
 */
package de.alrelix.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GcmRegistrationIntentService.class);
        startService(intent);
    }
}

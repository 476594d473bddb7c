// Stand-in for com.google.android.gms.iid.InstanceIDListenerService (Google Play services Instance
// ID): starting the service means the token needs refreshing, so onTokenRefresh() is called.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored here, and every start calls onTokenRefresh, whatever the intent
        // asks for.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

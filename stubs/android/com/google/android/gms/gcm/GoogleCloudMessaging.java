// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services GCM): the
// scope constant used to ask InstanceID for a GCM token.
package com.google.android.gms.gcm;

/**
 * Only the scope constant exists here. The real class also offers getInstance and send.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

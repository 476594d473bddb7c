// Stand-in for com.google.android.gms.iid.InstanceID (Google Play services Instance ID): the
// instance id is made once per install and kept in SharedPreferences; a token is derived from it
// and the token's arguments, without a server. Like the real one, getToken blocks and so fails with
// "MAIN_THREAD" (ERROR_MAIN_THREAD) on the main thread.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * The id is private here, while the real InstanceID exposes getId() publicly.
     */
    private synchronized String getId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /**
     * extras is ignored here. The token is the stored id, a colon, and 64 hex digits: 32 bytes of
     * SHA-256 over id, entity and scope, two digits per byte. So repeated calls with the same
     * arguments give the same token.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String id = getId();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((id + "|" + authorizedEntity + "|" + scope).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder(id).append(':');
            for (byte b : hash) {
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}

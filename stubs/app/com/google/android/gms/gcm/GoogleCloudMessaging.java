/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, served by no registry): register()
 * hands out a registration token made for this install and sender, kept in the app's
 * preferences so that it stays the same from one start to the next.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0)
            throw new IOException("MISSING_SENDER");
        String sender = String.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences("gcm_stub", Context.MODE_PRIVATE);
        String token = prefs.getString(sender, null);
        if (token == null) {
            token = sender + ":" + UUID.randomUUID();
            prefs.edit().putString(sender, token).commit();
        }
        return token;
    }
}

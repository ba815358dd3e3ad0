package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push service client: register gives a new registration id each time; no push
 * message is ever delivered.
 */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) {
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}

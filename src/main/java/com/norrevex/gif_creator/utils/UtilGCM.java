/*
 * Keeps the device's push-notification registration in step with a user preference and the server.
 * regGCM is the entry point: it checks Google Play Services, reads the canGetNotifications
 * preference and the stored id, and then either registers with Google Cloud Messaging or tells the
 * server to drop notifications. Network work runs on new threads, and the id and the app version
 * code are saved to default SharedPreferences only after the server call succeeds. A stored id
 * saved under an older version code counts as missing, which forces a fresh registration after an
 * update.
 */
package com.norrevex.gif_creator.utils;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.api.request.ChangeGcmRequestRequest;

import java.io.IOException;

public class UtilGCM {
    /**
     * Preference keys for the stored id and for the version code it was saved under.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * With notifications on, this registers only when there is no valid stored id; with them off,
     * it sends a null id to the server only when one is stored, and clears it once sent.
     */
    public static void regGCM() {
        if (!checkPlayServices()) {
            Log.i("UtilGCM", "No valid Google Play Services APK found.");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Notifications default to on when the preference was never set.
        Boolean isPush = prefs.getBoolean("canGetNotifications", true);
        String gcmId = getRegistrationId();

        if (isPush) {
            if (TextUtils.isEmpty(gcmId)) {
                registerInBackground();
            }
        } else {
            // A null id sent here stands for no notifications. The call blocks on the network, so
            // it runs on its own thread.
            if (!TextUtils.isEmpty(gcmId))
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (sendRegIdToServer(null)) storeRegistrationId("");
                    }
                }).start();
        }
    }

    private static void registerInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from registering or sending is logged and nothing is stored, so
                // the next regGCM call tries again.
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(App.getContext());
                    String regId = gcm.register(SENDER_ID);
                    Log.i("UtilGCM", "Device registered");
                    // send registration id to server; it is stored only once the server has it
                    if (sendRegIdToServer(regId)) storeRegistrationId(regId);
                } catch (Throwable ex) {
                    Log.e("UtilGCM", "Can't get gcm id", ex);
                }
            }
        }).start();
    }

    /**
     * Returns false only when the availability check reports a result other than SUCCESS. If the
     * check itself throws, it returns true and registration goes ahead.
     */
    private static boolean checkPlayServices() {
        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                Log.i("UtilGCM", "This device is not supported.");
                return false;
            }
        } catch (Throwable e) {
            Log.i("UtilGCM", "Check play services", e);
            return true;
        }
        return true;
    }

    /**
     * Returns true only for a successful response and false on an I/O error. Both callers use this
     * result to decide whether to save.
     */
    private static boolean sendRegIdToServer(String id) {
        try {
            return App.getUserApi().setGcmId(new ChangeGcmRequestRequest(id)).execute().isSuccessful();
        } catch (IOException e) {
            Log.e("UtilGCM", "Can't send GCM to server", e);
            return false;
        }
    }

    private static void storeRegistrationId(String id) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Saving the version code with the id lets getRegistrationId reject the id after an app
        // update. Saving an empty id clears the registration.
        int appVersion = getAppVersion();
        Log.i("UtilGCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, id);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, and both callers reach this method only from background
        // threads.
        editor.commit();
    }

    /**
     * Returns null rather than an empty string when nothing is stored or the stored version
     * differs. regGCM treats both cases as missing through TextUtils.isEmpty.
     */
    private static String getRegistrationId() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("UtilGCM", "Registration not found.");
            return null;
        }

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            Log.i("UtilGCM", "App version changed.");
            return null;
        }
        return registrationId;
    }

    /**
     * Reads the installed version code. A missing package becomes an unchecked RuntimeException
     * instead of a default value.
     */
    private static int getAppVersion() {
        try {
            PackageInfo packageInfo = App.getContext().getPackageManager()
                    .getPackageInfo(App.getContext().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UtilGCM", "Could not get package name", e);
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}

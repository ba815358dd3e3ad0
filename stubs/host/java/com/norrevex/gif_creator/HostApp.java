package com.norrevex.gif_creator;

import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host stand-in for the device under Robolectric: gives the device what a phone has before App
 * starts, an ANDROID_ID and mounted external storage, and Retrofit's Android platform, which
 * delivers callbacks on the main thread as on a phone; then starts App as it is.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Retrofit picks its platform once, from the VM name, when its Platform class loads.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        super.onCreate();
    }
}

package com.norrevex.gif_creator;

/**
 * Same-package permission strings; unqualified Manifest in MainActivity resolves here.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.google.android.gcm.demo.app.permission.C2D_MESSAGE";
        public static final String CAMERA = "android.permission.CAMERA";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}

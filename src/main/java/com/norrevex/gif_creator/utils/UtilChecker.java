/*
 * Checks device prerequisites. Each check returns whether the feature is present and, when it is
 * not, shows a short Snackbar on the given root view, so callers only need to test the returned
 * value.
 */
package com.norrevex.gif_creator.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.norrevex.gif_creator.R;

public class UtilChecker {

    public static final boolean hasSD(View root) {
        boolean sdPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdPresent) {
            Snackbar.make(root, R.string.sd_card_not_found, Snackbar.LENGTH_SHORT).show();
        }
        return sdPresent;
    }

    public static final boolean hasSomeCamera(Context context, View root) {
        boolean hasCamera;
        // Either a back camera or a front camera is enough for the check to pass.
        hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        if (!hasCamera) {
            Snackbar.make(root, R.string.camera_not_found, Snackbar.LENGTH_SHORT).show();
        }
        return hasCamera;
    }

}

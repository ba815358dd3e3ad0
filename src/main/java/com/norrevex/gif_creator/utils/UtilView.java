/*
 * Sizes the GIF preview container and shows or hides an ad banner. Both public calcGifSize
 * overloads take the source width and height, from the ImageView's drawable or from a bitmap, and
 * pass them to a private helper that can only shrink the container's height. Any exception is
 * printed and otherwise ignored.
 */
package com.norrevex.gif_creator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class UtilView {

	public static final void calcGifSize(View previewLa, ImageView image,
			Window window) {
		try {
			calcGifSize(image.getDrawable().getIntrinsicWidth(), image
					.getDrawable().getIntrinsicHeight(), previewLa, window);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void calcGifSize(View previewLa, ImageView image,
			Bitmap bitmap, Window window) {
		try {
			calcGifSize(bitmap.getWidth(), bitmap.getHeight(), previewLa, window);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final void calcGifSize(int bitmapWidth, int bitmapHeight,
			View previewLa, Window window) {
		int width = previewLa.getMeasuredWidth();
		int oH = previewLa.getMeasuredHeight();

		// Scales the source height to the container's measured width. For example, a 400x300
		// source in a container 1080 wide gives 300*1080/400 = 810.
		int newBitmapHeight = bitmapHeight * width / bitmapWidth;

		// Caps the height at two thirds of the display height, for example 1280 on a display 1920
		// high.
		if (newBitmapHeight > window.getWindowManager().getDefaultDisplay()
				.getHeight() * 2 / 3)
			newBitmapHeight = window.getWindowManager().getDefaultDisplay()
					.getHeight() * 2 / 3;

		// Only a smaller height is applied, and the cast requires the container's layout params to
		// be LinearLayout.LayoutParams.
		if (newBitmapHeight < oH) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewLa.getLayoutParams();
			params.height = newBitmapHeight;
			previewLa.setLayoutParams(params);
		}
	}

    /**
     * With ads off the banner is set to GONE. Otherwise it becomes VISIBLE only when the listener
     * reports a loaded ad. Returns the preference value.
     */
    public static Boolean loadAdBanner(final AdView adView, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isShowAd = prefs.getBoolean("ads", true);
        if (!isShowAd) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest request = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(request);
        }
        return isShowAd;
    }

}

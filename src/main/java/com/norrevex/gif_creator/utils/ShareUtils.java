/*
 * Shares a GIF or its web link through Android's share chooser, or copies the link to the
 * clipboard. The File overloads first upload the file with AsyncTaskUploadGif, then pass the URL
 * its callback returns to the String overloads, so sharing or copying waits for the upload to
 * finish. The name-based clipboard overload instead looks the GIF up through the server API and
 * builds the link from the app host and the GIF's page path.
 */
package com.norrevex.gif_creator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.R;
import com.norrevex.gif_creator.api.AsyncTaskUploadGif;
import com.norrevex.gif_creator.api.GifApiCallback;
import com.norrevex.gif_creator.api.request.FindGifRequest;
import com.norrevex.gif_creator.api.response.GifResponse;

import interfaces.OnTaskCompletedReturnUrl;

import java.io.File;

public class ShareUtils {

    /**
     * The title and subject carry the name, and the text places the URL between two string
     * resources. A null or empty URL opens nothing.
     */
    public static void shareUrl(Activity activity, String url, String name) {
        if (url != null && url.length() > 0) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_TITLE, "Gif: " + name);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Gif: " + name);
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.text_to_share) + " " + url + ". " + activity.getResources().getString(R.string.comment_to_share));

            activity.startActivity(Intent.createChooser(shareIntent, "Share URL"));
        }
    }

    public static void shareUrl(final Activity context, final File file) {
        OnTaskCompletedReturnUrl endTask = new OnTaskCompletedReturnUrl() {
            @Override
            public void onTaskCompleted(String url) {
                // Runs once the upload reports a URL, and the file name becomes the shared title.
                shareUrl(context, url, file.getName());
            }
        };
        new AsyncTaskUploadGif(context, file, endTask).execute();

    }

    /**
     * Shares the file itself as image/gif through a file URI in EXTRA_STREAM, without uploading
     * it.
     */
    public static void shareGif(Activity activity, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/gif");

        shareIntent.putExtra(Intent.EXTRA_TITLE, "Gif: " + file.getName());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Gif: " + file.getName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.comment_to_share));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_image)));
    }

    /**
     * Puts the URL on the clipboard and shows a short toast only when needMessage is set. An empty
     * or null URL does nothing.
     */
    public static void copyUrlToClipboard(Activity activity, String url, String name, boolean needMessage) {
        if (!TextUtils.isEmpty(url)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(url);

            if (needMessage) {
                Toast.makeText(activity, activity.getString(R.string.url_copied_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void copyUrlToClipboard(final Activity context, final File file) {
        OnTaskCompletedReturnUrl endTask = new OnTaskCompletedReturnUrl() {
            @Override
            public void onTaskCompleted(String url) {
                copyUrlToClipboard(context, url, file.getName(), true);
            }
        };
        new AsyncTaskUploadGif(context, file, endTask).execute();
    }

    public static void copyUrlToClipboard(final Activity context, final String gifName) {
        FindGifRequest request = new FindGifRequest(null, gifName);
        // Ok and NotFound are passed to the callback as result codes. processComplete copies a
        // link only for Ok, so a NotFound reply copies nothing.
        App.getGifApi().findGif(request).enqueue(new GifApiCallback<GifResponse>(context, true, ResultCodeType.Ok, ResultCodeType.NotFound) {
            @Override
            public void processComplete(GifResponse gifResponse) {
                if (ResultCodeType.Ok.name().equals(gifResponse.getResponseInfo().getResultCode())) {
                    // The link is the app host followed directly by the GIF's page path, with no
                    // separator added between them.
                    String url = App.getHost() + gifResponse.getGif().getGifPageUrl();
                    copyUrlToClipboard(context, url, gifName, true);
                }
            }
        });
    }

}

/*
 * Finds a GIF on the server by its file name, or uploads the file when the lookup does not report
 * Ok, and passes the resulting page URL to a listener. onPreExecute shows a progress dialog on the
 * UI thread. doInBackground makes the blocking Retrofit calls and stores the URL in the shared url
 * field. onPostExecute then reads that field, dismisses the dialog and notifies the listener.
 */
package com.norrevex.gif_creator.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.R;
import com.norrevex.gif_creator.api.request.FindGifRequest;
import com.norrevex.gif_creator.api.request.UploadGifRequest;
import com.norrevex.gif_creator.api.response.GifResponse;

import interfaces.OnTaskCompletedReturnUrl;

import java.io.File;

import org.apache.commons.io.FileUtils;

import retrofit2.Response;

public class AsyncTaskUploadGif extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private ProgressDialog dialog;
    OnTaskCompletedReturnUrl listener;
    File file;
    /**
     * Stays null unless one of the two requests completes and yields a GIF page URL.
     */
    String url;

    public AsyncTaskUploadGif(Activity activity, File file, OnTaskCompletedReturnUrl listener) {
        this.activity = activity;
        this.file = file;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.processing));
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            FindGifRequest findRequest = new FindGifRequest(null, file.getName());
            // execute() blocks until the reply arrives, which is why this runs in doInBackground
            // and not on the UI thread.
            GifResponse findResponse = App.getGifApi().findGif(findRequest).execute().body();
            if (ResultCodeType.Ok.name().equals(findResponse.getResponseInfo().getResultCode())) {
                url = App.getHost() + findResponse.getGif().getGifPageUrl();
            } else {
                // The whole file is read into memory and encoded as one Base64 line, with no line
                // breaks.
                String encoded = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
                UploadGifRequest uploadRequest = new UploadGifRequest();
                uploadRequest.setName(file.getName());
                uploadRequest.setBase64(encoded);

                Response<GifResponse> response = App.getGifUploadApi().upload(uploadRequest).execute();
                GifResponse uploadResponse = response.body();
                url = App.getHost() + uploadResponse.getGif().getGifPageUrl();
            }
        } catch (Throwable e) {
            // Any throwable from either request, or from reading the file, is only logged, so url
            // stays null.
            Log.e(this.getClass().getSimpleName(), "Can't upload gif", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A null url is reported as a missing connection, whatever the actual cause was.
        if(url == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The listener is called even when url is null, so it must accept null.
        listener.onTaskCompleted(url);
    }
}

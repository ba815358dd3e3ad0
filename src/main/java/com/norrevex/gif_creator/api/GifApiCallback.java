/*
 * Wraps a Retrofit Callback so that each reply is sorted into success or failure by its result
 * code. An optional progress dialog is shown when the callback is built and dismissed when either
 * callback method fires. onResponse calls processComplete only when the body's code is in
 * allowedResultCodes, and otherwise calls processFailure. onFailure always calls processFailure.
 * commonHandler runs last in both cases.
 */
package com.norrevex.gif_creator.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helper class for callbacks from gif api methods
 * @param <T> response data type
 */
public abstract class GifApiCallback<T extends StandardResponse> implements Callback<T> {
    /**
     * May be null. Without an activity, no dialog or toast is shown and failures are only logged.
     */
    Activity activity;
    /**
     * Created only by the constructor, so the dialog appears as soon as the callback is
     * constructed.
     */
    ProgressDialog dialog;

    /**
     * Result codes treated as success. Every shorter constructor defaults this to Ok alone.
     */
    List<ResultCodeType> allowedResultCodes;

    public GifApiCallback() {
        this(null, false, ResultCodeType.Ok);
    }

    public GifApiCallback(ResultCodeType... allowedResultCodes) {
        this(null, false, allowedResultCodes);
    }

    public GifApiCallback(Activity activity) {
        this(activity, ResultCodeType.Ok);
    }

    public GifApiCallback(Activity activity, ResultCodeType... allowedResultCodes) {
        this(activity, false, allowedResultCodes);
    }

    public GifApiCallback(Activity activity, Boolean showProgress) {
        this(activity, showProgress, ResultCodeType.Ok);
    }

    /**
     * A null or false showProgress and a null activity each skip the dialog.
     */
    public GifApiCallback(Activity activity, Boolean showProgress, ResultCodeType... allowedResultCodes) {
        this.activity = activity;

        this.allowedResultCodes = Arrays.asList(allowedResultCodes);

        if (showProgress != null && showProgress && activity != null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.processing));
            dialog.show();
        }
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        T entity = response.body();
        // An error status has no body, so it goes to processFailure like any other failure.
        String resultCode = entity == null ? null : entity.getResponseInfo().getResultCode();
        // ResultCodeType.valueOf throws IllegalArgumentException for a code string that names no
        // constant. For example, a code of "Error" with the default allowed list goes to
        // processFailure.
        if (resultCode != null && allowedResultCodes.contains(ResultCodeType.valueOf(resultCode))) {
            processComplete(entity);
        } else {
            // Entity is null here when the body was missing, so processFailure falls through to
            // its non-entity branches.
            processFailure(call, entity, null);
        }
        commonHandler();
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        processFailure(call, null, t);
        commonHandler();
    }

    /**
     * The message is chosen in this order: the server's own message when a body exists,
     * no_connection for an IOException, and unexpected_error otherwise. Overrides replace all of
     * this handling.
     */
    public void processFailure(Call<T> call, StandardResponse entity, Throwable t) {
        String message;
        String messageForLogger;
        if (entity != null) {
            message = entity.getResponseInfo().getMessage();
            messageForLogger = String.format("Incorrect result code %s for request %s", entity.getResponseInfo().getResultCode(), call.request().url());
        } else if (t != null && t instanceof IOException) {
            message = App.getContext().getResources().getString(R.string.no_connection);
            messageForLogger = "No internet connection";
        } else {
            message = App.getContext().getResources().getString(R.string.unexpected_error);
            messageForLogger = "Unexpected error";
        }
        // An empty server message therefore produces only a log entry and no toast.
        if (activity != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        Log.e("GifApiCallback", messageForLogger, t);
    }

    /**
     * Empty hook that subclasses can override. It runs after processComplete or processFailure on
     * every reply or failure.
     */
    public void commonHandler() { }

    public abstract void processComplete(T callbackResult);
}

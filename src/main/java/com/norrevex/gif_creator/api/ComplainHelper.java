/*
 * Shows a complaint dialog for one GIF id and, when OK is pressed, sends the checked reasons and
 * the typed comment to the complaint API. The dialog view is inflated once. The click listener
 * reads its check boxes and text field only when OK is pressed, so the request reflects the user's
 * final choices. The network call is asynchronous, and its outcome appears only as a toast.
 */
package com.norrevex.gif_creator.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.R;
import com.norrevex.gif_creator.api.request.CreateComplainRequest;
import com.norrevex.gif_creator.entity.Gif;

public class ComplainHelper {

    public static void createComplain(final Integer idGif, final Activity activity) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated with no parent, because the AlertDialog hosts it through setView.
        final View view = layoutInflater.inflate(R.layout.dialog_complaint, null);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CheckBox cbErotic = (CheckBox) view.findViewById(R.id.cb_complaint_erotic);
                CheckBox cbChildPorn = (CheckBox) view.findViewById(R.id.cb_complaint_child_porn);
                CheckBox cbOther = (CheckBox) view.findViewById(R.id.cb_complaint_other);
                EditText etComment = (EditText) view.findViewById(R.id.et_complaint_comment);
                // The soft keyboard opened for the comment field is hidden before the dialog
                // closes.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

                // Only the id is set on this Gif, so the server is sent just the GIF reference.
                Gif gif = new Gif();
                gif.setId(idGif);

                CreateComplainRequest request = new CreateComplainRequest();
                request.setGif(gif);
                request.setIsChildPorno(cbChildPorn.isChecked());
                request.setIsErotic(cbErotic.isChecked());
                request.setIsOther(cbOther.isChecked());
                request.setComment(etComment.getText().toString());
                // This callback accepts only the Ok result code and shows no progress dialog.
                // Other codes and network errors are toasted by GifApiCallback.processFailure.
                App.getComplainApi().create(request).enqueue(new GifApiCallback<StandardResponse>(activity) {
                    @Override
                    public void processComplete(StandardResponse response) {
                        String message = App.getContext().getString(R.string.Thank_you_Your_complaint_will_be_reviewed_by_administrator_);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
                // The dialog is closed right after the request is queued, without waiting for the
                // reply.
                dialog.cancel();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(App.getContext().getString(R.string.Complain))
                .setView(view)
                .setNegativeButton(App.getContext().getString(android.R.string.cancel), null)
                .setPositiveButton(App.getContext().getString(android.R.string.ok), onClickListener);
        builder.create().show();
    }
}

/*
 * Shows one shared GIF with its likes and comments. onCreate reads the Gif and two flags from the
 * intent, starts the comment query and wires the comment box, then loadGif fetches the like state.
 * On a background thread, loadGif either reuses a local copy or downloads the file into the temp
 * directory before handing its bytes to a GifDecoderView. That thread reaches the UI only through
 * handler_for_client, which was created on the main thread, and it shares sum, gifFile,
 * flagShowFullscreen and flag_loading with the UI side. Comments are kept in listComment and
 * redrawn by setCommentsToView, which applies the language filter and the 80-item limit; liking,
 * commenting and deleting each set an activity result for the caller, and onDestroy clears
 * flag_loading so an unfinished download stops.
 */
package com.norrevex.gif_creator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.api.ComplainHelper;
import com.norrevex.gif_creator.api.GifApiCallback;
import com.norrevex.gif_creator.api.request.CommentByUserRequest;
import com.norrevex.gif_creator.api.request.FindCommentsRequest;
import com.norrevex.gif_creator.api.request.LikeByUserRequest;
import com.norrevex.gif_creator.api.request.ModifyGifsRequest;
import com.norrevex.gif_creator.api.response.CommentResponse;
import com.norrevex.gif_creator.api.response.CommentsResponse;
import com.norrevex.gif_creator.api.response.CountResponse;
import com.norrevex.gif_creator.api.response.RemoveResponse;
import com.norrevex.gif_creator.entity.Comment;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.utils.DateUtils;
import com.norrevex.gif_creator.utils.ShareUtils;
import com.norrevex.gif_creator.utils.UtilView;

import draderex.GifDecoderView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class TopGifActivityOne extends AppCompatActivity {

    /**
     * Created anew in each loadGif call and added to frame on the UI thread, while the download
     * thread later gives it bytes and starts its animation; onDestroy stops it when present.
     */
    GifDecoderView gifView1;

    FrameLayout frame;
    Button btn_share, btn_get_url, btn_like;
    TextView tv_progress_load_gif;
    ViewSwitcher viewSwitcherLoadGif, viewSwitcherLoadComment;
    LinearLayout llComments;

    ImageButton ib_sendComment;
    EditText etComment;
    CheckBox cbLanguage;

    /**
     * Null until findFile matches a local copy or the download thread creates the file in the temp
     * directory; set back to null when a download is aborted or fails before the file is complete,
     * and share, URL and fullscreen actions read whatever it holds at tap time.
     */
    File gifFile;
    Gif gif;
    /**
     * Kept from onCreateOptionsMenu so the download thread can reveal the fullscreen item if the
     * menu was built before the file was ready.
     */
    Menu menu;
    /**
     * Number of comment uploads still pending; only the send that raises it from 0 attaches a
     * progress bar, and the callback that brings it back to 0 removes the bar and rebuilds the
     * list.
     */
    int countUploadingComments;
    Activity activity;
    /**
     * Temp-directory files plus the user's own GIF files, gathered once in onCreate; findFile
     * matches the gif by name only against this snapshot.
     */
    List<File> filesList;
    /**
     * Null until the comment query succeeds; setCommentsToView renders from this list, and each
     * newly posted comment is appended to it.
     */
    List<Comment> listComment;

    /**
     * Created in onCreate on the main thread, so runnables posted from the download thread and
     * from loadAd run on the UI thread.
     */
    Handler handler_for_client;

    /**
     * Bytes downloaded so far; written by the download thread and read later by the progress
     * runnables it posts.
     */
    int sum;

    /**
     * Set once the file is fully on disk, whether downloaded or found locally; it gates the
     * fullscreen menu item and the tap on the frame, and tells the error handler not to delete a
     * complete file.
     */
    boolean flagShowFullscreen = false;
    /**
     * Cleared in onDestroy; the download loop checks it after each chunk to abort and delete the
     * partial file, and the viewed record is skipped once it is false.
     */
    boolean flag_loading = true;
    boolean flag_users;
    /**
     * From the intent; when false, the gif's name is inserted into the viewed table after the GIF
     * is displayed.
     */
    boolean viewed;

    private InterstitialAd interstitial;
    /**
     * Read from the ads preference, default true; loadAd requests nothing when it is false.
     */
    boolean ads = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_gif_activity_one);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        tv_progress_load_gif = (TextView) findViewById(R.id.tv_progress_load_gif);
        viewSwitcherLoadGif = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
        viewSwitcherLoadComment = (ViewSwitcher) findViewById(R.id.viewSwitcher2);
        llComments = (LinearLayout) findViewById(R.id.ll_comments);
        ib_sendComment = (ImageButton) findViewById(R.id.ib_send_comment);
        etComment = (EditText) findViewById(R.id.et_comment);
        cbLanguage = (CheckBox) findViewById(R.id.checkBox_lang);
        // The label shows the device's display language, the same default locale whose language
        // code setCommentsToView filters by.
        cbLanguage.setText(cbLanguage.getText() + " (" + Locale.getDefault().getDisplayLanguage() + ")");

        btn_share = (Button) findViewById(R.id.btn_my_gif_one_share);
        btn_get_url = (Button) findViewById(R.id.btn_my_gif_one_get_url);
        btn_like = (Button) findViewById(R.id.btn_my_gif_one_like);

        // The caller supplies gif as a Serializable plus the two boolean extras, which read as
        // false when absent.
        viewed = getIntent().getExtras().getBoolean("viewed");
        flag_users = getIntent().getExtras().getBoolean("flag_users");
        gif = (Gif) getIntent().getExtras().getSerializable("gif");

        // Starting progress label, the gif's size text with 0 %, replaced by the download loop as
        // bytes arrive.
        tv_progress_load_gif.setText(gif.getSize() + " - 0 %");
        btn_like.setText(String.valueOf(gif.getLikeCount()));

        setTitle(gif.getName());


        // Must be built before loadGif runs, because the download thread calls findFile on this
        // list first.
        filesList = new ArrayList<>(Arrays.asList(App.getTempGifsDirectory().listFiles()));
        filesList.addAll(App.getMyGifsFiles());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.ads = settings.getBoolean("ads", true);

        // The language filter state persists in the comments_language preference and starts off
        // when never set.
        cbLanguage.setChecked(settings.getBoolean("comments_language", false));

        // The comment query runs alongside the GIF download; success or failure both advance the
        // switcher, and only success fills listComment and draws the rows.
        App.getCommentApi().getComments(
                new FindCommentsRequest(gif)
        ).enqueue(new GifApiCallback<CommentsResponse>(activity) {
                      @Override
                      public void processComplete(CommentsResponse result) {
                          viewSwitcherLoadComment.showNext();
                          listComment = result.getComments();
                          setCommentsToView(false);
                      }

                      @Override
                      public void processFailure(Call<CommentsResponse> call, StandardResponse response, Throwable t) {
                          viewSwitcherLoadComment.showNext();
                      }

                  }
        );

        // Must exist before loadGif starts the thread, which posts every UI update through it.
        handler_for_client = new Handler();

        ib_sendComment.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {


                        // Blank or whitespace-only input shows a toast instead of sending; either
                        // way the keyboard is hidden and the field cleared at once, without
                        // waiting for the server.
                        final String newComment = etComment.getText().toString().trim();

                        if (!TextUtils.isEmpty(newComment)) {
                            final ProgressBar pb = new ProgressBar(activity);
                            pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            // Several sends can be in flight at once, and a single progress bar at
                            // the end of the list stands for all of them.
                            if (countUploadingComments == 0) {
                                llComments.addView(pb);
                            }
                            countUploadingComments++;

                            App.getCommentApi().create(
                                    new CommentByUserRequest(gif, newComment)
                            ).enqueue(new GifApiCallback<CommentResponse>(activity) {
                                          @Override
                                          public void processComplete(CommentResponse result) {
                                              // Tells the caller which gif gained a comment.
                                              Intent intent = new Intent();
                                              intent.putExtra("id_gif", gif.getId());

                                              setResult(RESULT_OK, intent);

                                              LayoutInflater ltInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                              // The row is inflated in the callback and attached
                                              // through a handler post.
                                              final View vv = createViewComment(ltInflater, result.getComment());

                                              handler_for_client.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      llComments.addView(vv);
                                                      // Kept in the list, so a later rebuild still shows it.
                                                      if (listComment != null) listComment.add(result.getComment());
                                                      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                      imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                                                  }
                                              });

                                          }

                                          @Override
                                          public void commonHandler() {
                                              // When the last pending upload finishes, the bar is
                                              // removed and the list is rebuilt from listComment,
                                              // which replaces the rows appended directly and
                                              // reapplies the language filter and the 80 limit.
                                              countUploadingComments--;
                                              if (countUploadingComments == 0) {
                                                  llComments.removeView(pb);
                                                  setCommentsToView(false);
                                              }
                                          }
                                      }
                            );
                        }
                        else
                            Toast.makeText(getApplicationContext(), R.string.enter_comment, Toast.LENGTH_SHORT).show();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

                        etComment.setText("");
                    }
                });

        // The choice is written with commit, which saves synchronously, then the list is redrawn
        // under the new filter and collapsed to the 80 limit again.
        cbLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = settings.edit();

                edit.putBoolean("comments_language", isChecked);
                edit.commit();
                setCommentsToView(false);

            }
        });

        // Started last, after filesList and handler_for_client are set up.
        loadGif();
    }

    public void loadGif() {

        // frame is looked up here and a fresh decoder view is made on each call.
        frame = (FrameLayout) findViewById(R.id.frame_my_gif1);
        gifView1 = new GifDecoderView(this);

        // Only the like icon comes from this query; the count shown stays the intent's value until
        // the user taps like.
        App.getLikeApi().isLikedByUser(
                new LikeByUserRequest(gif)
        ).enqueue(new GifApiCallback<StandardResponse>(activity, ResultCodeType.Liked, ResultCodeType.Unliked) {
                      public void processComplete(StandardResponse resp) {
                          // A result code named Liked picks the favorite icon; the other accepted
                          // code picks its border variant.
                          int icon = ResultCodeType.Liked.name().equals(resp.getResponseInfo().getResultCode()) ? R.drawable.ic_action_favorite : R.drawable.ic_action_favorite_border;
                          btn_like.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                      }
                  }

        );

        Thread th = new Thread(new Runnable() {
            public void run() {
                try {

                    // A local copy found by name skips the ad, the download and the progress
                    // updates.
                    gifFile = findFile(gif.getName());

                    if (gifFile == null) {

                        // An ad may be requested only when a download is needed.
                        loadAd();

                        // Download URL is the host plus the gif's path, with the user id added as
                        // the idUser query parameter.
                        Uri.Builder builder = Uri.parse(App.getHost() + gif.getGifUrl()).buildUpon();
                        builder.appendQueryParameter("idUser", String.valueOf(App.getUserId(false)));
                        Uri uri = builder.build();

                        URL url = new URL(uri.toString());
                        URLConnection connection = url.openConnection();
                        InputStream input = connection.getInputStream();

                        byte[] buffer = new byte[4096];
                        final int lenghtOfFile = connection.getContentLength();
                        sum = 0;
                        // The name is resolved inside the temp directory; a name that points
                        // outside it throws, and since gifFile is still null the catch below
                        // deletes nothing.
                        gifFile = resolveInDirectory(App.getTempGifsDirectory(), gif.getName());
                        gifFile.createNewFile();
                        FileOutputStream fout = new FileOutputStream(gifFile);
                        int n;
                        while ((n = input.read(buffer)) != -1) {
                            fout.write(buffer, 0, n);
                            // Checked after each written chunk: once onDestroy has cleared
                            // flag_loading, the partial file is closed and deleted and gifFile is
                            // nulled before the thread returns, so nothing is displayed or
                            // recorded as viewed.
                            if (!flag_loading) {
                                fout.flush();
                                fout.close();
                                gifFile.delete();
                                gifFile = null;
                                input.close();
                                return;
                            }
                            sum += n;

                            // The percentage is computed on the UI thread from the shared sum, so
                            // it shows the count at the moment the runnable runs. For example,
                            // 2048 of 8192 bytes shows 25 %. Without a known length only the size
                            // shows.
                            handler_for_client.post(new Runnable() {
                                public void run() {
                                    tv_progress_load_gif.setText(gif.getSize() + (lenghtOfFile > 0 ? " - " + (sum * 100) / lenghtOfFile + " %" : ""));
                                }
                            });
                        }

                        fout.flush();
                        fout.close();
                        input.close();
                    }

                    // From here the file is complete, so the error handler keeps it even if
                    // reading or decoding fails.
                    flagShowFullscreen = true;

                    // Covers a menu that was already built; a menu built later checks
                    // flagShowFullscreen itself in onCreateOptionsMenu.
                    handler_for_client.post(new Runnable() {
                        public void run() {
                            if (menu != null && flagShowFullscreen) {
                                menu.getItem(0).setVisible(true);
                            }
                        }
                    });

                    handler_for_client.post(new Runnable() {
                        public void run() {
                            tv_progress_load_gif.setText(getString(R.string.processing));
                        }
                    });

                    // The whole file is loaded into memory and passed to the decoder view from
                    // this worker thread.
                    byte[] data = read(gifFile);

                    gifView1.setBytes(data);
                    gifView1.showFirstFrame();
                    gifView1.startAnimation();

                    // Swaps the progress view for the GIF and sizes it to the window, on the UI
                    // thread.
                    handler_for_client.post(new Runnable() {
                        public void run() {
                            viewSwitcherLoadGif.showNext();
                            UtilView.calcGifSize(viewSwitcherLoadGif, gifView1, getWindow());
                        }
                    });

                    // Records the gif name in the local viewed table unless the caller said it was
                    // already viewed or the screen was closed meanwhile.
                    if (!viewed && flag_loading) {
                        DBHelper dbHelper = new DBHelper(activity);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("name", gif.getName());
                        db.insert("viewed", null, cv);
                        db.close();
                        dbHelper.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A download that broke off leaves no partial file for findFile to take as
                    // complete on the next start.
                    if (gifFile != null && !flagShowFullscreen) {
                        gifFile.delete();
                        gifFile = null;
                    }
                }
            }
        });
        th.start();

        // The view joins the layout at once; it shows frames only after the thread has set its
        // bytes.
        frame.addView(gifView1);

        // One listener serves all four clickable views and picks the action by view id.
        View.OnClickListener oclBtnOk = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_my_gif_one_share:
                        String[] listPoints = {getString(R.string.share_gif_file), getString(R.string.share_url_to_gif_file)};

                        AlertDialog.Builder ab = new AlertDialog.Builder(activity)
                                .setTitle(getString(R.string.choose_method))
                                .setItems(listPoints, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Item 1 shares a URL and item 0 the file itself, both
                                        // using whatever gifFile holds at tap time.
                                        if (which == 1)
                                            ShareUtils.shareUrl(activity, gifFile);
                                        else
                                            ShareUtils.shareGif(activity, gifFile);
                                    }
                                });
                        ab.create().show();
                        break;
                    case R.id.btn_my_gif_one_get_url:
                        ShareUtils.copyUrlToClipboard(activity, gifFile);
                        break;

                    case R.id.frame_my_gif1:
                        // The file is ready only once the fullscreen item may show.
                        if (!flagShowFullscreen) break;
                        Intent inten = new Intent(getApplicationContext(), FullScreenGifViewer.class);
                        inten.putExtra("file", gifFile.getAbsolutePath());
                        startActivity(inten);
                        break;
                    case R.id.btn_my_gif_one_like:
                        // The result asks the caller to refresh this gif's like state.
                        Intent intent = new Intent();
                        intent.putExtra("id_gif", gif.getId());
                        intent.putExtra("likedUpdate", true);
                        setResult(RESULT_OK, intent);

                        // The reply carries Liked or Unliked together with the new count, which
                        // updates the icon and the label together.
                        App.getLikeApi().actionLike(
                                new LikeByUserRequest(gif)
                        ).enqueue(new GifApiCallback<CountResponse>(activity, ResultCodeType.Liked, ResultCodeType.Unliked) {
                                      public void processComplete(CountResponse countResponse) {
                                          int icon = ResultCodeType.Liked.name().equals(countResponse.getResponseInfo().getResultCode()) ? R.drawable.ic_action_favorite : R.drawable.ic_action_favorite_border;
                                          btn_like.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                                          btn_like.setText(String.valueOf(countResponse.getCount()));
                                      }
                                  }

                        );
                        break;
                }
            }
        };

        btn_share.setOnClickListener(oclBtnOk);
        btn_get_url.setOnClickListener(oclBtnOk);
        btn_like.setOnClickListener(oclBtnOk);
        frame.setOnClickListener(oclBtnOk);
    }

    /**
     * The fullscreen item at index 0 is revealed here if the file is already on disk; for a later
     * finish the download thread uses the saved menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.users_gif_one, menu);

        if (flagShowFullscreen) {
            menu.getItem(0).setVisible(true);
        }

        // getUserId(false) may be null; the delete entry with id 3 is added only when it equals
        // the id of the gif's owner.
        Integer userId = App.getUserId(false);
        if (userId != null && userId.compareTo(gif.getUser().getId()) == 0)
            menu.add(3, 3, 3, getResources().getString(R.string.Delete_from_server));

        this.menu = menu;

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_fullscreen_my_one_top:
                Intent intent = new Intent(getApplicationContext(), FullScreenGifViewer.class);
                intent.putExtra("file", gifFile.getAbsolutePath());
                startActivity(intent);
                break;
            case R.id.complain:
                ComplainHelper.createComplain(gif.getId(), activity);
                break;
            // Id 3 is the owner-only delete entry; on success the caller receives delete_my and
            // the screen closes.
            case 3:
                App.getGifApi().removeGifs(
                        new ModifyGifsRequest(Arrays.asList(gif))
                ).enqueue(new GifApiCallback<RemoveResponse>(activity, true) {
                              @Override
                              public void processComplete(RemoveResponse result) {
                                  Intent intent = new Intent();
                                  intent.putExtra("delete_my", true);
                                  setResult(RESULT_OK, intent);
                                  finish();
                              }
                          }
                );

                break;
            // Opens the uploader's gif list with flag_users set to false.
            case R.id.other_gifs_from_user_menu:
                Intent intent2 = new Intent(this, UsersGifActivity.class);
                intent2.putExtra("user_id", gif.getUser().getId());
                intent2.putExtra("flag_users", false);
                startActivity(intent2);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Reads the whole file into a byte array in 4096-byte chunks; an IOException from opening or
     * reading propagates after both streams are closed.
     */
    public byte[] read(File file) throws IOException {

        byte[] buffer = new byte[4096];

        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }

            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ous.toByteArray();
    }

    /**
     * Canonical paths resolve .. and links, so a name such as ../other.gif, whose path no longer
     * starts with the directory plus separator, is rejected. The separator is appended so that a
     * sibling directory sharing the prefix, such as tmp2 beside tmp, does not pass.
     */
    private static File resolveInDirectory(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        if (!file.getCanonicalPath().startsWith(base))
            throw new IOException("Invalid file name: " + name);
        return file;
    }

    /**
     * Formats the file length in units of 1048576 bytes with at most two fraction digits in the
     * default locale; for example 1572864 bytes gives 1.5.
     */
    public String getSize(File file) {
        long sizeM = file.length();
        double sizeDouble = sizeM;
        NumberFormat formater = NumberFormat.getInstance();
        formater.setMaximumFractionDigits(2);
        return formater.format(sizeDouble / 1048576);
    }

    /**
     * Stopping the animation and clearing flag_loading lets a running download abort at its next
     * chunk.
     */
    @Override
    protected void onDestroy() {
        if (gifView1 != null)
            gifView1.stopAnimation();
        flag_loading = false;
        super.onDestroy();
    }

    /**
     * Linear search by exact file name in which the first match wins, temp-directory files before
     * the user's own files; null means the GIF must be downloaded.
     */
    public File findFile(String file) {
        for (File f : filesList) {
            if (f.getName().equals(file)) {
                return f;
            }
        }

        return null;
    }

    /**
     * Builds one comment row; a null comment text shows as empty, the date uses
     * DateUtils.DATE_FORMAT, and tapping the row offers to open that commenter's gifs.
     */
    public View createViewComment(LayoutInflater ltInflater, final Comment comment) {
        View view = ltInflater.inflate(R.layout.view_comment, null, false);
        TextView tvUser = (TextView) view.findViewById(R.id.comment_user);
        TextView tvComment = (TextView) view.findViewById(R.id.comment_text);
        TextView tvDate = (TextView) view.findViewById(R.id.comment_date);

        tvUser.setText(comment.getUser().getDisplayName());
        tvComment.setText(comment.getComment() != null ? comment.getComment().trim() : "");
        tvDate.setText(DateUtils.DATE_FORMAT.format(comment.getCreated()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String[] array = {activity.getResources().getString(R.string.user_gifs)};

                builder.setItems(array,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        Intent intent = new Intent(activity, UsersGifActivity.class);
                                        intent.putExtra("user_id", comment.getUser().getId());
                                        intent.putExtra("device_name", comment.getUser().getDisplayName());
                                        activity.startActivity(intent);
                                        break;
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        return view;
    }

    /**
     * Rebuilds llComments from listComment; when all is false and more than 80 comments pass the
     * filter, a show-all row goes first and tapping it calls this method again with true.
     */
    public void setCommentsToView(Boolean all) {

        // An absent or empty list hides the comment switcher.
        if (listComment == null || listComment.isEmpty()) {
            viewSwitcherLoadComment.setVisibility(ViewSwitcher.GONE);
        } else {
            viewSwitcherLoadComment.setVisibility(ViewSwitcher.VISIBLE);
            llComments.removeAllViews();

            LayoutInflater ltInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int availableCount;
            // With the checkbox on, only comments whose author's language code equals the device's
            // language code are counted.
            if (cbLanguage.isChecked()) {
                availableCount = 0;
                for (Comment comment : listComment) {
                    if (comment.getUser().getLangIso2().equals(Locale.getDefault().getLanguage()))
                        availableCount++;
                }
            } else
                availableCount = listComment.size();

            // more than 80 comments: only the last 80 are shown until "show all" is tapped
            if (availableCount > 80 && !all) {
                TextView view = new TextView(activity);
                view.setText(getResources().getString(R.string.show_all) + " - " + availableCount);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                view.setTextColor(Color.WHITE);
                view.setPadding(15, 15, 15, 15);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setCommentsToView(true);
                    }
                });
                llComments.addView(view);
            }


            // availableCount counts down as filtered comments pass, so a row is added only once
            // the remainder is 80 or less: with 100 filtered comments the first 20 are skipped and
            // the 21st onward are shown.
            if (cbLanguage.isChecked()) {
                for (Comment comment : listComment) {
                    if (comment.getUser().getLangIso2().equals(Locale.getDefault().getLanguage())) {
                        if (all || availableCount <= 80) {
                            llComments.addView(createViewComment(ltInflater, comment));
                        }
                        availableCount--;
                    }
                }
            } else {
                for (Comment comment : listComment) {
                    if (all || availableCount <= 80) {
                        llComments.addView(createViewComment(ltInflater, comment));
                    }

                    availableCount--;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called on the download thread; the ad object is built on the UI thread through the handler
     * and shown as soon as it has loaded.
     */
    public void loadAd() {
        try {
            // Requests an ad only when the ads preference is on and the current millisecond count
            // is divisible by 15, roughly one download in fifteen.
            if (ads && System.currentTimeMillis() % 15 == 0) {
                handler_for_client.post(new Runnable() {
                    @Override
                    public void run() {
                        interstitial = new InterstitialAd(activity);

                        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                        AdRequest adRequest = new AdRequest.Builder()
                                .build();

                        interstitial.loadAd(adRequest);
                        interstitial.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                interstitial.show();
                            }
                        });
                    }
                });
            }
        } catch (Throwable e) {
            // Errors thrown while deciding or posting are logged, and the download goes on.
            Log.e(TopGifActivityOne.this.getClass().getSimpleName(), "Can't show ads", e);
        }
    }
}

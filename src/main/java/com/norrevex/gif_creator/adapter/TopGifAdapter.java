/*
 * Abstract grid adapter for one page of gifs that a subclass fetches through getListGif. Each cell
 * shows date, likes, comments, size and a preview, and cells whose name has no row in the local
 * "viewed" table are tinted. init() loads the page into listGif and lists the preview cache folder
 * again. update and filterContent run init() on worker threads and post notifyDataSetChanged,
 * which copies listGif into shownList on the UI thread. getView reads only shownList, and
 * updateGif replaces one gif in place with a fresh copy from the server.
 */
package com.norrevex.gif_creator.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.R;
import com.norrevex.gif_creator.TopGifActivityOne;
import com.norrevex.gif_creator.UsersGifActivity;
import com.norrevex.gif_creator.api.ComplainHelper;
import com.norrevex.gif_creator.api.GifApiCallback;
import com.norrevex.gif_creator.api.request.FindGifRequest;
import com.norrevex.gif_creator.api.request.ModifyGifsRequest;
import com.norrevex.gif_creator.api.response.CountResponse;
import com.norrevex.gif_creator.api.response.GifResponse;
import com.norrevex.gif_creator.api.response.RemoveResponse;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.utils.DateUtils;
import com.norrevex.gif_creator.utils.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;

public abstract class TopGifAdapter extends BaseAdapter {

    /**
     * Preview cache folder; previews are saved as the gif name plus ".jpg".
     */
    private File directoryCacheGifs;
    private Activity activity;
    private String language;
    private Handler handlerForClient;
    /**
     * Written by init() on worker threads; the grid does not read it until notifyDataSetChanged
     * copies it into shownList.
     */
    private List<Gif> listGif;
    /**
     * The list the grid was last told of. Reloads replace listGif on worker threads, so the grid
     * reads this one, which changes only with notifyDataSetChanged on the UI thread.
     */
    private List<Gif> shownList;

    /**
     * Names of cached previews. init() replaces this list, and cell threads add to it as they
     * download.
     */
    private List<File> filesCache;
    /**
     * pageNumber is only read in this class, so every load asks for page 0, with up to 240 gifs.
     */
    private final Integer PAGE_SIZE = 240;
    private Integer pageNumber = 0;
    /**
     * May be null; then no cell is found in the viewed table and every cell is tinted as new.
     */
    private SQLiteDatabase db;

    public TopGifAdapter(Activity activity, Handler handlerForClient, String language, SQLiteDatabase db) {
        this.activity = activity;
        this.language = language;
        this.handlerForClient = handlerForClient;
        this.db = db;
        directoryCacheGifs = new File(App.getContext().getExternalCacheDir().getAbsolutePath() + App.getContext().getResources().getString(R.string.folder_temp_preview));
        directoryCacheGifs.mkdirs();

        // If the first getListGif throws, init() leaves listGif as it is, so the grid starts empty
        // instead of null.
        listGif = new ArrayList<>();
        init();
        shownList = listGif;
    }

    private void init(){
        try {
            // A failed reload keeps the previous listGif, so the grid keeps its old items and
            // shows a toast.
            listGif = getListGif(language, PAGE_SIZE, pageNumber);
        }catch(Throwable e){
            Log.e(getClass().getSimpleName(), "Can't get list of gifs", e);
            handlerForClient.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, App.getContext().getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            });
        }
        // The preview folder is re-listed on every reload. Row threads add to the list while others
        // search it, hence copy-on-write.
        filesCache = new CopyOnWriteArrayList<>(Arrays.asList(directoryCacheGifs.listFiles()));

    }

    /**
     * Subclasses fetch one page synchronously. It is called from the constructor's thread and from
     * worker threads, and an IOException or any other throwable is caught by init().
     */
    protected abstract List<Gif> getListGif(String language, Integer pageSize, Integer pageNumber) throws IOException;

    public void update(String language) {
        // language is stored before the thread starts, so the init() on that thread loads the new
        // language.
        this.language = language;
        new Thread(new Runnable() {
            @Override
            public void run() {
                init();
                handlerForClient.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Reloads the list, shows it, and then asks the server to accept every gif just loaded. When
     * the server answers, the list is reloaded again and a toast shows its new size.
     */
    public void filterContent(String language){
        this.language = language;
        final GifApiCallback onComplete = new GifApiCallback<CountResponse>() {
            @Override
            public void processComplete(CountResponse response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        init();
                        handlerForClient.post(new Runnable() {
                            @Override
                            public void run() {
                                // The count is the size of listGif after the second reload, so it
                                // matches the list that the following notifyDataSetChanged shows.
                                Toast.makeText(activity, "Complete: " + listGif.size(), Toast.LENGTH_LONG).show();
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        };

        // reload, then accept every gif of the loaded list
        new Thread(new Runnable() {
            @Override
            public void run() {
                init();
                handlerForClient.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });

                // The accept request is built on the worker thread right after init(), from the
                // whole loaded list.
                ModifyGifsRequest modifyGifsRequest = new ModifyGifsRequest(listGif);
                App.getGifApi().acceptGifs(modifyGifsRequest)
                        .enqueue(onComplete);
            }
        }).start();
    }

    @Override
    public int getCount() {
        return shownList == null ? 0 : shownList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs on the UI thread, so shownList changes only between layout passes and getCount
        // stays in step with getView.
        shownList = listGif;
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A local copy of the list, so the preview thread and click listeners of this cell keep
        // the gif they were built for even after a later swap.
        final List<Gif> listGif = shownList;
        final View view = LayoutInflater.from(activity).inflate(R.layout.top_gif, null);

        TextView tvDate = (TextView) view.findViewById(R.id.tv_top_gif_info_date);
        TextView tvLikes = (TextView) view.findViewById(R.id.tv_top_gif_info_likes);
        TextView tvComments = (TextView) view.findViewById(R.id.tv_top_gif_info_comments);
        TextView tvSize = (TextView) view.findViewById(R.id.tv_top_gif_info_size);
        ImageView iv_options = (ImageView) view.findViewById(R.id.iv_options);


        // Only the date is shown here, using DATE_FORMAT rather than the date-time format.
        tvDate.setText(DateUtils.DATE_FORMAT.format(listGif.get(position).getCreated()));
        tvLikes.setText(listGif.get(position).getLikeCount().toString());
        tvComments.setText(listGif.get(position).getCommentCount().toString());
        tvSize.setText(listGif.get(position).getSize());

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message code 1, sent by the preview thread with a File as obj, updates the
                // image.
                if (msg.what == 1) {
                    ImageView iv_top_gif = (ImageView) view.findViewById(R.id.iv_top_gif);
                    Bitmap bMap = BitmapFactory.decodeFile(msg.obj.toString());
                    iv_top_gif.setImageBitmap(bMap);
                }
            }
        };

        // load the preview from the cache folder or download it
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looks in the cache first. On a miss, copyURLToFile writes the download into
                    // the new file, which is then added to filesCache so other cells can find it.
                    File file = findFile(listGif.get(position).getName()+".jpg");
                    if (file == null) {
                        URL imageUrl = new URL(App.getHost() + listGif.get(position).getPreviewUrl());
                        file = new File(directoryCacheGifs, listGif.get(position).getName()+".jpg");
                        file.createNewFile();
                        FileUtils.copyURLToFile(imageUrl, file);
                        filesCache.add(file);
                    }
                    handler.sendMessage(handler.obtainMessage(1, file.getAbsoluteFile()));
                } catch (Throwable e) {
                    // A failed load is logged, and the cell keeps no image.
                    Log.e(getClass().getSimpleName(), "Can't load preview", e);
                }
            }
        }).start();

        boolean flag_viewed = false;
        if(db!=null) {
            try {
                // A gif counts as viewed when the "viewed" table has at least one row with its
                // name. Any database error leaves it counted as not viewed.
                Cursor cursor_viewed = db.query("viewed", null, "name=?", new String[]{listGif.get(position).getName()}, null, null, null);
                flag_viewed = cursor_viewed.getCount() > 0;
                cursor_viewed.close();
            }catch(Exception e){e.printStackTrace();
            }
        }

        if(!flag_viewed) {
            LinearLayout llBackTvTopGif = (LinearLayout) view.findViewById(R.id.ll_top_gif_back_text);
            // Unviewed cells get a blue background behind their text.
            llBackTvTopGif.setBackgroundColor(App.getContext().getResources().getColor(R.color.blue_holo_for_my_gif));
        }
        // A final copy is needed so the listeners below can pass the flag on to the gif screen.
        final boolean flag_viewed_fin=flag_viewed;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TopGifActivityOne.class);
                intent.putExtra("gif",listGif.get(position));
                intent.putExtra("viewed", flag_viewed_fin);
                LinearLayout llBackTvTopGif = (LinearLayout) view.findViewById(R.id.ll_top_gif_back_text);
                // The cell is repainted gray as it opens, so it looks viewed without waiting for
                // the grid to redraw.
                llBackTvTopGif.setBackgroundColor(App.getContext().getResources().getColor(R.color.gray_for_my_gif));
                activity.startActivityForResult(intent, 1);
            }
        });

        iv_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                PopupMenu popup = new PopupMenu(activity, anchor);
                Menu menu=popup.getMenu();
                List<String> list_name_items_menu = new ArrayList<>();
                list_name_items_menu.add(App.getContext().getResources().getString(R.string.open));
                list_name_items_menu.add(App.getContext().getResources().getString(R.string.get_url));
                list_name_items_menu.add(App.getContext().getResources().getString(R.string.user_gifs));
                list_name_items_menu.add(App.getContext().getResources().getString(R.string.Complain));
                // only the owner may delete the gif
                if((listGif.get(position).getUser().getId()).intValue()==App.getUserId(true)) list_name_items_menu.add(App.getContext().getResources().getString(R.string.Delete_from_server));

                // Item ids equal their positions: 0 Open, 1 copy URL, 2 the user's gifs, 3
                // Complain, 4 Delete.
                for (int i=0;i<list_name_items_menu.size(); i++){
                    menu.add(i,i,0,list_name_items_menu.get(i));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case 0:
                                Intent intent = new Intent(activity, TopGifActivityOne.class);
                                intent.putExtra("gif",listGif.get(position));
                                intent.putExtra("viewed", flag_viewed_fin);
                                LinearLayout llBackTvTopGif = (LinearLayout) view.findViewById(R.id.ll_top_gif_back_text);
                                llBackTvTopGif.setBackgroundColor(App.getContext().getResources().getColor(R.color.gray_for_my_gif));
                                activity.startActivityForResult(intent, 1);
                                break;
                            case 1:
                                // The URL copied to the clipboard is built by ShareUtils from the
                                // gif's name.
                                ShareUtils.copyUrlToClipboard(activity, listGif.get(position).getName());
                                break;
                            case 2:
                                Intent intent_user_gifs = new Intent(activity, UsersGifActivity.class);
                                intent_user_gifs.putExtra("user_id", listGif.get(position).getUser().getId());
                                intent_user_gifs.putExtra("device_name", listGif.get(position).getUser().getDisplayName());
                                activity.startActivity(intent_user_gifs);
                                break;
                            case 3:
                                ComplainHelper.createComplain(listGif.get(position).getId(), activity);
                                break;
                            case 4:
                                App.getGifApi().removeGifs(new ModifyGifsRequest(Arrays.asList(listGif.get(position))))
                                        .enqueue(new GifApiCallback<RemoveResponse>(activity, true) {
                                            @Override
                                            public void processComplete(RemoveResponse response) {
                                                // After the server confirms the removal, the list is
                                                // reloaded with the current language.
                                                update(language);
                                            }
                                        });

                                break;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        return view;
    }
    /**
     * Linear scan of the cache by exact file name; returns null on a miss.
     */
    public File findFile(String fileName){
        for(File file: filesCache){
            if(file.getName().equals(fileName)) return file;
        }
        return null;
    }

    /**
     * Searches the loaded list, not shownList; returns null when the list is null or has no gif
     * with that id.
     */
    private Gif findGifById(int id){
        if(listGif!=null){
            for(Gif gif: listGif){
                if(gif.getId()!=null && gif.getId()==id){
                    return gif;
                }
            }
        }
        return null;
    }
    /**
     * Asks the server only when the id is in the loaded list. The reply is passed to
     * updateGif(Gif), which puts the fresh copy in place.
     */
    public void updateGif(int id){
        if(findGifById(id)!=null){
            FindGifRequest findGifRequest = new FindGifRequest(id, null);
            App.getGifApi().findGif(findGifRequest)
                    .enqueue(new GifApiCallback<GifResponse>(activity){
                        @Override
                        public void processComplete(GifResponse response) {
                            updateGif(response.getGif());
                        }
                    });
        }
    }

    public void updateGif(Gif gif){
        if(listGif!=null) {
            for (int i = 0; i < listGif.size(); i++) {
                // Gifs with a null id never match. Each match is replaced in place, and
                // notifyDataSetChanged also copies listGif into shownList.
                if (gif.getId()!=null && gif.getId().compareTo(listGif.get(i).getId()) == 0) {
                    listGif.set(i, gif);
                    notifyDataSetChanged();
                }
            }
        }
    }
}

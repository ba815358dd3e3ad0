/*
 * Builds a newest-first feed from the current user's likes and comments and shows each entry as a
 * list row with a preview image. init() fetches both lists synchronously, merges and sorts them,
 * and stores the result in loadedNews. The constructor shows that result at once. update() reruns
 * init() on a worker thread and posts notifyDataSetChanged to handlerForClient, which copies
 * loadedNews into news. getView starts a thread for each row that finds the preview in filesList
 * or downloads it, then passes the file to a Handler for that row, which decodes it into the row's
 * ImageView.
 */
package com.norrevex.gif_creator.adapter;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.api.common.request.StandardRequest;
import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.R;
import com.norrevex.gif_creator.TopGifActivityOne;
import com.norrevex.gif_creator.UsersGifActivity;
import com.norrevex.gif_creator.api.GifApiCallback;
import com.norrevex.gif_creator.api.request.ModifyGifsRequest;
import com.norrevex.gif_creator.api.response.CommentsResponse;
import com.norrevex.gif_creator.api.response.LikesResponse;
import com.norrevex.gif_creator.api.response.RemoveResponse;
import com.norrevex.gif_creator.entity.Comment;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.entity.Like;
import com.norrevex.gif_creator.entity.New;
import com.norrevex.gif_creator.utils.DateUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class NewsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The list that getCount and getView read. It is assigned only in the constructor and in
     * notifyDataSetChanged, so a reload never changes it halfway through a layout pass.
     */
    List<New> news;
    /**
     * Preview cache folder inside the external cache dir; init() lists it and rows save downloads
     * into it.
     */
    File directory;
    /**
     * All UI work from other threads goes through this handler: the no-connection toast and the
     * notifyDataSetChanged after a reload.
     */
    Handler handlerForClient;
    int user_id;
    /**
     * Names of cached previews, taken from the folder in init() and extended as rows download. It
     * is copy-on-write because row threads add to it while other rows search it.
     */
    List<File> filesList;
    /**
     * The feed that init() built last. Reloads run on worker threads, so the list shows it only
     * once notifyDataSetChanged runs on the UI thread.
     */
    List<New> loadedNews;

    public NewsAdapter(Activity activity, Handler handlerForClient,Integer user_id) {
        this.activity = activity;
        this.handlerForClient=handlerForClient;
        this.user_id=user_id;
        // The resource string is appended to the cache path with no separator added in between.
        directory = new File(activity.getExternalCacheDir().getAbsolutePath() + activity.getResources().getString(R.string.folder_temp_preview));
        directory.mkdirs();
        // directory must already be set here, because init() lists that folder. news is assigned
        // only after init() has built loadedNews.
        init();
        news = loadedNews;
    }
    public void init(){

        // Both lists start empty, so a failed fetch still gives an empty feed instead of null. If
        // comments load but the likes call fails, the feed holds only the comments.
        List<Comment> commentList=new ArrayList<>();
        List<Like> likeList=new ArrayList<>();
        try {
            // execute() blocks until the reply arrives. A network error or a null body throws and
            // lands in the catch below.
            commentList = App.getCommentApi().forUser(new StandardRequest()).execute().body().getComments();
            likeList = App.getLikeApi().forUser(new StandardRequest()).execute().body().getLikes();
        }catch(Throwable e){
            Log.e(getClass().getSimpleName(), "Can't get news", e);
            // The toast is posted through the handler because init() also runs on worker threads,
            // where a Toast cannot be shown directly.
            handlerForClient.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            });
        }
        List<New> news=new ArrayList<>();
        // Likes become entries with a null comment, and comments become entries with a null like.
        // getView tells the two kinds apart by getComment() != null.
        for(Like i:likeList){
            news.add(new New(i.getGif(),null,i,i.getCreated(),i.getUser()));
        }
        for(Comment i:commentList){
            news.add(new New(i.getGif(),i,null,i.getCreated(),i.getUser()));
        }
        // newest first
        Collections.sort(news, new Comparator<New>() {
            @Override
            public int compare(New a, New b) {
                // The arguments are swapped to sort descending. For a at 09:00 and b at 10:00 the
                // result is positive, so b (10:00) comes first.
                return b.getDate().compareTo(a.getDate());
            }
        });
        // loadedNews is set only after sorting, so the UI thread can never pick up a half-built
        // list.
        loadedNews = news;
        // The folder is listed again on each init(), so previews saved by earlier rows are found
        // without being downloaded again.
        if(directory!=null) filesList = new CopyOnWriteArrayList<>(Arrays.asList(directory.listFiles()));
        else filesList= new CopyOnWriteArrayList<>();
    }

    public void update(String newParam) {
        // init() blocks on the network, so it runs on a new thread. notifyDataSetChanged is posted
        // only after it returns, so the list swaps to the complete feed.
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

    @Override
    public void notifyDataSetChanged() {
        // The list is swapped before super notifies, so the rows redrawn by that call read the new
        // feed.
        news = loadedNews;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return news == null ? 0 : news.size();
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
        // A new row is inflated on every call and convertView is never reused, so each call also
        // starts its own preview thread.
        View v = LayoutInflater.from(activity).inflate(R.layout.my_new, null);

        TextView tvDate = (TextView) v.findViewById(R.id.tv_my_gif_info_date);
        TextView tvLikes = (TextView) v.findViewById(R.id.tv_new_gif_info_likes);
        TextView tvComments = (TextView) v.findViewById(R.id.tv_new_gif_info_comments);
        TextView tvViws = (TextView) v.findViewById(R.id.tv_new_gif_info_view);
        TextView tvNewGifInfo = (TextView) v.findViewById(R.id.tvNewGifInfo);
        ImageView iv_options = (ImageView) v.findViewById(R.id.iv_options);
        TextView tvNewsContent = (TextView) v.findViewById(R.id.tvNewsContent);

        // Comment entries show an envelope and the comment text. Like entries show a heart and
        // leave tvNewsContent as the layout sets it.
        if (news.get(position).getComment()!=null) {
            tvNewGifInfo.setText("+ \u2709");
            tvNewsContent.setText(activity.getResources().getString(R.string.comment)+": "+news.get(position).getComment().getComment());
        }
        else tvNewGifInfo.setText("+ \u2665");
        // The date shown is when the like or comment was made, while the three counters come from
        // the gif itself.
        tvDate.setText(DateUtils.DATE_TIME_FORMAT.format(news.get(position).getDate()));
        tvLikes.setText(String.valueOf(news.get(position).getGif().getLikeCount()));
        tvComments.setText(String.valueOf(news.get(position).getGif().getCommentCount()));
        tvViws.setText(String.valueOf(news.get(position).getGif().getViewCount()));

        // The Handler is created on the thread running getView, so handleMessage runs there and
        // may touch the row's ImageView. msg.obj carries the preview File, whose toString() is its
        // path.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ImageView iv_my_gif = (ImageView) v.findViewById(R.id.iv_my_gif_gif);
                Bitmap bMap = BitmapFactory.decodeFile(msg.obj.toString());
                iv_my_gif.setImageBitmap(bMap);
            }
        };

        // load the preview from the cache folder or download it
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = null;
                    // The cache key is the gif name plus ".jpg"; a gif named "abc" is looked up as
                    // "abc.jpg".
                    file = findFile(news.get(position).getGif().getName()+".jpg");
                    if (file == null) {
                        // getPreviewUrl() is a path relative to App.getHost(); the two are joined
                        // by plain concatenation.
                        URL url = new URL(App.getHost() + news.get(position).getGif().getPreviewUrl());

                        URLConnection ucon;
                        ucon = url.openConnection();
                        InputStream is = ucon.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);

                        // The preview is read one byte at a time into a buffer that starts at 100
                        // bytes and grows as needed.
                        ByteArrayBuffer baf = new ByteArrayBuffer(100);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        bis.close();

                        file = new File(directory, news.get(position).getGif().getName()+".jpg");
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.flush();
                        fos.close();
                        // The new file is registered in filesList so that later rows showing the
                        // same gif find it instead of downloading it again.
                        filesList.add(file);
                    }
                    // Message code 1 with the File as obj. The handler decodes that file on its
                    // own thread.
                    handler.sendMessage(handler.obtainMessage(1, file.getAbsoluteFile()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TopGifActivityOne.class);
                intent.putExtra("gif",news.get(position).getGif());
                intent.putExtra("viewed", true);
                // flag_users is sent only from a tap on the row; the menu's Open item leaves it
                // out.
                intent.putExtra("flag_users", true);
                activity.startActivityForResult(intent, 1);
            }
        });

        iv_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, view);
                Menu menu=popup.getMenu();
                List<String> list_name_items_menu = new ArrayList<>();
                list_name_items_menu.add(activity.getResources().getString(R.string.open));
                list_name_items_menu.add(activity.getResources().getString(R.string.user_gifs));
                list_name_items_menu.add(activity.getResources().getString(R.string.Delete_from_server));

                // Each item's id equals its index: 0 opens the gif, 1 lists that user's gifs, 2
                // deletes the gif from the server.
                for (int i=0;i<list_name_items_menu.size(); i++){
                    menu.add(i,i,0,list_name_items_menu.get(i));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case 0:
                                Intent intent = new Intent(activity, TopGifActivityOne.class);
                                intent.putExtra("gif",news.get(position).getGif());
                                intent.putExtra("viewed", true);
                                activity.startActivityForResult(intent, 1);
                                break;
                            case 1:
                                Intent intent_user_gifs = new Intent(activity, UsersGifActivity.class);
                                // user_id comes from the gif's owner, while device_name comes from
                                // the user who made the like or comment.
                                intent_user_gifs.putExtra("user_id", news.get(position).getGif().getUser().getId());
                                intent_user_gifs.putExtra("device_name", news.get(position).getUser().getDisplayName());
                                activity.startActivity(intent_user_gifs);
                                break;
                            case 2:
                                // The remove request gets a new Gif that carries only the id.
                                Gif gif = new Gif();
                                gif.setId(news.get(position).getGif().getId());
                                App.getGifApi().removeGifs(new ModifyGifsRequest(Arrays.asList(gif)))
                                        .enqueue(new GifApiCallback<RemoveResponse>(activity, true) {
                                            @Override
                                            public void processComplete(RemoveResponse response) {
                                                // The feed is reloaded only after the server
                                                // confirms the removal.
                                                update(null);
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

        return v;
    }
    /**
     * Linear scan by exact file name; returns null when the preview is not cached yet.
     */
    public File findFile(String fileName){
        for(File file: filesList){
            if(file.getName().equals(fileName)) return file;
        }
        return null;
    }
}

/*
 * Supplies the inherited adapter with one page of the gifs the user has liked, fetched from the
 * server by language, size and page.
 */
package com.norrevex.gif_creator.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.api.request.FindGifsRequest;
import com.norrevex.gif_creator.api.response.GifsResponse;
import com.norrevex.gif_creator.entity.Gif;

import java.io.IOException;
import java.util.List;

public class LikedGifAdapter extends TopGifAdapter{
    public LikedGifAdapter(Activity activity, Handler h, String lang, SQLiteDatabase db) {
        super(activity, h, lang, db);
    }

    @Override
    protected List<Gif> getListGif(String lang, Integer size, Integer page) throws IOException {
        FindGifsRequest findGifsRequest = new FindGifsRequest(lang, page, size);
        // execute() runs the request on the calling thread; a failed call surfaces to the caller
        // as the declared IOException.
        GifsResponse gifsResponse = App.getGifApi().likedByUser(findGifsRequest).execute().body();
        return gifsResponse.getGifs();
    }
}

/*
 * Supplies the inherited adapter with one page of the day's top gifs from the server, for the
 * given language, size and page.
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

public class DayGifAdapter extends TopGifAdapter{

    public DayGifAdapter(Activity activity, Handler h, String lang, SQLiteDatabase db) {
        super(activity, h, lang, db);
    }

    @Override
    protected List<Gif> getListGif(String lang, Integer size, Integer page) throws IOException {
        // The constructor takes language, page and size in that order, unlike this method's
        // size-then-page parameters.
        FindGifsRequest findGifsRequest = new FindGifsRequest(lang, page, size);
        GifsResponse gifsResponse = App.getGifApi().topDay(findGifsRequest).execute().body();
        return gifsResponse.getGifs();
    }
}

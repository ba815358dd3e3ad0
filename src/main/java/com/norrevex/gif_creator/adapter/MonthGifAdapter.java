/*
 * Supplies the inherited adapter with one page of the month's top gifs from the server, by
 * language, size and page.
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

public class MonthGifAdapter extends TopGifAdapter{
    public MonthGifAdapter(Activity activity, Handler h, String lang, SQLiteDatabase db) {
        super(activity, h, lang, db);
    }

    @Override
    protected List<Gif> getListGif(String lang, Integer size, Integer page) throws IOException {
        // The constructor takes language, then page, then size, which differs from the order of
        // this method's parameters.
        FindGifsRequest findGifsRequest = new FindGifsRequest(lang, page, size);
        GifsResponse gifsResponse = App.getGifApi().topMonth(findGifsRequest).execute().body();
        return gifsResponse.getGifs();
    }
}

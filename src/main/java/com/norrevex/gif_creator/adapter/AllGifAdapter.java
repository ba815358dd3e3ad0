/*
 * Fetches one page of gifs from the server's full listing for the inherited adapter, using the
 * given language, page size and page number.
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

public class AllGifAdapter extends TopGifAdapter{
    public AllGifAdapter(Activity activity, Handler h, String lang, SQLiteDatabase db) {
        super(activity, h, lang, db);
    }

    @Override
    protected List<Gif> getListGif(String lang, Integer size, Integer page) throws IOException {
        FindGifsRequest findGifsRequest = new FindGifsRequest();
        findGifsRequest.setLang(lang);
        findGifsRequest.setSize(size);
        findGifsRequest.setPage(page);
        // execute() runs the request on the calling thread, and any IOException it raises passes
        // straight to the caller.
        GifsResponse gifsResponse = App.getGifApi().findAll(findGifsRequest).execute().body();
        return gifsResponse.getGifs();
    }
}

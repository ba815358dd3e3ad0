/*
 * Supplies TopGifAdapter with gifs from the server's not-accepted listing. getListGif builds a
 * FindGifsRequest from language, page number and page size, blocks on the call, and returns the
 * response's gifs. Any failure goes to the base class's init(), which shows the no-connection
 * toast and keeps the previous list.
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

public class NotAccepterGifAdapter extends TopGifAdapter {

    public NotAccepterGifAdapter(Activity activity, Handler handlerForClient, String language, SQLiteDatabase db) {
        super(activity, handlerForClient, language, db);
    }

    @Override
    protected List<Gif> getListGif(String language, Integer pageSize, Integer pageNumber) throws IOException {
        FindGifsRequest findGifsRequest = new FindGifsRequest(language, pageNumber, pageSize);
        GifsResponse response = App.getGifApi().notAccepted(findGifsRequest).execute().body();
        return response.getGifs();
    }
}

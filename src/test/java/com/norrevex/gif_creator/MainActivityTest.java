package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startScreenShowsItsFourTilesAndTheRateLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Camera", tileLabel(activity, R.id.ll_create_from_camera));
        assertEquals("My GIFs", tileLabel(activity, R.id.ll_my_gifs));
        assertEquals("Top GIFs", tileLabel(activity, R.id.ll_users_gifs));
        assertEquals("Pictures", tileLabel(activity, R.id.ll_create_from_image));
        TextView rate = activity.findViewById(R.id.tv_rate);
        assertEquals("Rate application", rate.getText().toString());
        assertTrue(rate.isShown());
    }

    private static String tileLabel(MainActivity activity, int id) {
        View tile = activity.findViewById(id);
        assertTrue(tile.isShown());
        return ((TextView) ((ViewGroup) tile).getChildAt(0)).getText().toString();
    }
}

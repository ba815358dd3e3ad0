/*
 * Hosts TopGifsFragment, which gets results through FragmentHostActivity.
 */
package com.norrevex.gif_creator;

import android.support.v4.app.Fragment;

/**
 * Shows TopGifsFragment.
 */
public class TopGifsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new TopGifsFragment();
    }
}

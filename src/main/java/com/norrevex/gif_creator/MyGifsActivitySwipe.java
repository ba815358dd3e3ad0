/*
 * Hosts MyGifsFragmentSwipe, which gets this activity's results through FragmentHostActivity.
 */
package com.norrevex.gif_creator;

import android.support.v4.app.Fragment;

/**
 * Shows MyGifsFragmentSwipe.
 */
public class MyGifsActivitySwipe extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new MyGifsFragmentSwipe();
    }
}

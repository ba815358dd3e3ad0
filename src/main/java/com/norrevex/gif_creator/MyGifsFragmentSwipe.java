/*
 * Builds a two-tab pager whose pages are SectionFragment instances; an argument tells each page
 * what to show. The My GIFs page stores its adapter in the static myGifAdapter, so
 * onActivityResult can reload the saved list when the host passes a result on. The news page
 * builds its adapter on a worker thread and sets it on the main thread. onDestroy clears the
 * static field.
 */
package com.norrevex.gif_creator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.norrevex.gif_creator.adapter.MyGifAdapter;
import com.norrevex.gif_creator.adapter.NewsAdapter;

/**
 * Hosts a tabbed pager with two pages: the GIFs saved on this device, and the news feed of likes
 * and comments that others left on the user's GIFs.
 */
public class MyGifsFragmentSwipe extends Fragment {
    /**
     * These values are also the pager positions: getItem passes the position as the section, and
     * getPageTitle compares against SECTION_MY_GIFS.
     */
    static final int SECTION_MY_GIFS = 0;
    static final int SECTION_NEWS = 1;

    /**
     * Static so the static page fragments can reach them, as in TopGifsFragment.
     */
    static MyGifAdapter myGifAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_users_gifs, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing it makes a later onActivityResult do nothing, instead of updating an adapter
        // whose screen is gone.
        myGifAdapter = null;
    }

    /**
     * Coming back from a GIF that was opened, edited or deleted, the saved list is read again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are ignored, so any result reloads the list. Before the My
        // GIFs page has made its view, the field is null and nothing happens.
        if (myGifAdapter != null) myGifAdapter.update();
    }

    /**
     * One page: the saved GIFs, or the news feed, which is loaded off the main thread.
     */
    public static class SectionFragment extends Fragment {
        public static final String ARG_SECTION = "section";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_users_gifs_dummy, container, false);
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.gvPb);
            final GridView list = (GridView) rootView.findViewById(R.id.gvTop);
            // A single column makes the grid read as a list.
            list.setNumColumns(1);
            // The Handler is made on the main thread during onCreateView, so its posts run there;
            // the adapters receive it too.
            final Handler handler = new Handler();
            // This is -1 when no "id" has been stored, and it is passed on as is.
            final int userId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("id", -1);
            // Position 0 gets the saved GIFs at once and hides the spinner. Any other position
            // gets the news.
            if (getArguments().getInt(ARG_SECTION) == SECTION_MY_GIFS) {
                myGifAdapter = new MyGifAdapter(getActivity(), userId, handler);
                progressBar.setVisibility(View.GONE);
                list.setAdapter(myGifAdapter);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built off the main thread, where the feed loads. Only the
                        // view calls are posted back.
                        final NewsAdapter adapter = new NewsAdapter(getActivity(), handler, userId);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                list.setAdapter(adapter);
                            }
                        });
                    }
                }).start();
            }
            return rootView;
        }
    }

    /**
     * This is an inner, non-static class because getPageTitle uses the fragment's getString.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment yet for that position.
            Fragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt(SectionFragment.ARG_SECTION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // There are two pages, matching SECTION_MY_GIFS and SECTION_NEWS.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the news title.
            return getString(position == SECTION_MY_GIFS ? R.string.my_gifs : R.string.news);
        }
    }
}

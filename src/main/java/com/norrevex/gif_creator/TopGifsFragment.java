/*
 * Shows gifs in tabbed grids. onResume opens a writable database once, builds a
 * SectionsPagerAdapter and links it to the TabLayout. Each page is a DummySectionFragment whose
 * worker thread builds that section's TopGifAdapter into a static field, then messages a
 * main-thread handler to show the grid. The static adapters, database, handler and language are
 * shared by every page and found by section number through getAdapter. onActivityResult refreshes
 * whichever adapters exist, and onDestroy clears them and closes the database so that a later
 * onResume starts over.
 */
package com.norrevex.gif_creator;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norrevex.gif_creator.adapter.AllGifAdapter;
import com.norrevex.gif_creator.adapter.DayGifAdapter;
import com.norrevex.gif_creator.adapter.LikedGifAdapter;
import com.norrevex.gif_creator.adapter.MonthGifAdapter;
import com.norrevex.gif_creator.adapter.NotAccepterGifAdapter;
import com.norrevex.gif_creator.adapter.TopGifAdapter;

import java.util.Locale;

public class TopGifsFragment extends Fragment {
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    TabLayout tabLayout;
    /**
     * Page count, fixed when the fragment is constructed: 5 when App.isAdmin() is true, which adds
     * the "Last added" page at position 4 (section 5), otherwise 4.
     */
    int count = App.isAdmin()? 5 : 4;
    /**
     * Null until the first onResume; it is both the "already set up" flag in onResume and the
     * guard for closing in onDestroy.
     */
    DBHelper dbHelper;
    /**
     * Static so the static nested page fragments can pass it to the adapters they build; every
     * instance of this fragment shares it.
     */
    static SQLiteDatabase db;
    /**
     * Created on the main thread in onResume and handed to every adapter constructor.
     */
    static Handler handlerForClient;
    /**
     * Passed unchanged to each adapter constructor and to every update and filterContent call.
     */
    static String language;


    /**
     * One static adapter per section, built lazily by page workers and nulled in onDestroy; null
     * means that section has not been built yet.
     */
    static TopGifAdapter adapterFavofite;
    static TopGifAdapter adapterTopAllTime;
    static TopGifAdapter adapterTopDay;
    static TopGifAdapter adapterTopWeek;
    static TopGifAdapter adapterLastAdded;

    /**
     * When false, pages hide their AdView and load no ad.
     */
    static boolean ads=true;


    @Override
    public void onResume() {
        super.onResume();
        // Setup runs only on the first resume, or after onDestroy has nulled dbHelper, so coming
        // back from another screen neither rebuilds the pager nor reopens the database.
        if (dbHelper==null) {
            dbHelper = new DBHelper(getActivity());
            db = dbHelper.getWritableDatabase();
            // The database and this handler are assigned before setAdapter below, so the page
            // workers, which start only once pages exist, find both set.
            handlerForClient = new Handler();
            // Create the adapter that will return a fragment for each of the
            // sections of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) getView().findViewById(R.id.pager);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
            // Initial tab: with 5 pages, position 4 ("Last added", section 5); otherwise position
            // 1, which is section 2 and maps to adapterTopDay.
            if (count==5) mViewPager.setCurrentItem(4);
            else mViewPager.setCurrentItem(1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies R.id.pager and R.id.tabs; onResume finds them through getView(),
        // which is set by the time onResume runs.
        return inflater.inflate(R.layout.activity_users_gifs, container, false);
    }


    /**
     * Maps a 1-based section number (pager position + 1) to its static adapter, e.g. position 0
     * becomes section 1 and gives adapterFavofite. Any other number falls back to
     * adapterTopAllTime. The result is null while that section is still unbuilt.
     */
    public static TopGifAdapter getAdapter(int tabPosition){
        switch (tabPosition){
            case 2: return adapterTopDay;
            case 1: return adapterFavofite;
            case 3: return adapterTopWeek;
            case 4: return adapterTopAllTime;
            case 5: return adapterLastAdded;
            default: return adapterTopAllTime;
        }
    }

    /**
     * A fragment representing one section of the pager, showing a grid
     * of gifs for that section.
     */
    public static class DummySectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Inflates the page and starts a worker that builds this section's adapter if it is
         * missing and prepares the ad. The progress bar is swapped for the grid when the worker
         * sends message 1.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_users_gifs_dummy, container, false);
            final ProgressBar gvPb = (ProgressBar) rootView.findViewById(R.id.gvPb);
            final GridView gvTop = (GridView) rootView.findViewById(R.id.gvTop);

            // Created on the main thread, so handleMessage and the runnables posted to it run
            // there; the worker touches views only through this handler.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what==1) {
                        gvPb.setVisibility(View.GONE);
                        // Fetches the adapter again through getAdapter rather than holding a
                        // captured reference, so it sees whatever the worker stored.
                        gvTop.setAdapter(getAdapter(getArguments().getInt(ARG_SECTION_NUMBER)));
                    }
                }
            };

            // Hides the ad at once when ads are off; the worker's else branch below hides it as
            // well.
            if (!ads) rootView.findViewById(R.id.adView).setVisibility(View.GONE);

            Runnable r = new Runnable() {
                     @Override
                     public void run() {
                         int tabPosition = getArguments().getInt(ARG_SECTION_NUMBER);

                         // Builds only when the static field is empty, so a page the pager
                         // recreates reuses an earlier instance's adapter. The adapter constructor
                         // runs on this worker thread, off the main thread.
                         if (getAdapter(tabPosition)==null){
                             switch (tabPosition){
                                 case 2: adapterTopDay = new DayGifAdapter(getActivity(), handlerForClient, language, db); break;
                                 case 1: adapterFavofite  = new LikedGifAdapter(getActivity(), handlerForClient, language, db);break;
                                 case 3: adapterTopWeek = new MonthGifAdapter(getActivity(), handlerForClient, language, db); break;
                                 case 4: adapterTopAllTime = new AllGifAdapter(getActivity(), handlerForClient, language, db);break;
                                 // Only a freshly built section 5 also posts to the main thread a
                                 // Snackbar with the adapter's count (e.g. "12 new gifs") and
                                 // reveals the content button.
                                 case 5: adapterLastAdded = new NotAccepterGifAdapter(getActivity(), handlerForClient, language, db);
                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             Snackbar.make(gvTop,  adapterLastAdded.getCount() + " new gifs", Snackbar.LENGTH_SHORT).show();
                                             Button button = (Button) rootView.findViewById(R.id.all_gifs_has_good_content);
                                             button.setVisibility(View.VISIBLE);
                                             button.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Checked because onDestroy may null the static
                                                     // field while this button is still on screen.
                                                     if (adapterLastAdded!=null) adapterLastAdded.filterContent(language);
                                                 }
                                             });
                                         }
                                     });

                                     break;
                             }

                         }
                         final AdView adView = (AdView) rootView.findViewById(R.id.adView);
                         // Every page except section 5 loads an ad, posted to the main thread
                         // because the AdView is a view; the "Last added" page hides its ad
                         // instead.
                         if (ads && tabPosition!=5){
                             handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     AdRequest adRequest = new AdRequest.Builder().build();
                                     adView.setAdListener(new AdListener(){
                                         @Override
                                         public void onAdLoaded() {
                                             // The ad view turns visible only once an ad has
                                             // actually loaded.
                                             adView.setVisibility(View.VISIBLE);
                                         }
                                     });
                                     adView.loadAd(adRequest);

                                 }

                             });

                         } else {
                             adView.setVisibility(View.GONE);
                         }

                         // Sent last, after the adapter field is assigned, so handleMessage finds
                         // the adapter in place.
                         handler.sendEmptyMessage(1);
                     }
                 };

            // The grid is set up here, on the main thread, before the worker starts.
            adjustGridView(gvTop);
            // поток для загрузки данных
            Thread t = new Thread(r);
            t.start();

            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a DummySectionFragment with the page number as its lone argument.
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            // Pager positions are 0-based; getAdapter and the worker's switch expect the 1-based
            // section number stored here.
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position+1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows count, so the fifth page exists only for admins.
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.title_section4).toUpperCase(l);
                case 4:
                    // Reached only when count is 5.
                    return "Last added".toUpperCase(l);
            }
            return null;
        }
    }


    /**
     * Auto-fit columns at least 150dp wide, e.g. density 2.0 gives 300 px, so a 1080 px wide grid
     * fits 3 columns (3×300 + 2×6 = 912) and stretches them over the spare width. The 6 spacing
     * values are raw pixels.
     */
    private static void adjustGridView(GridView gridViewMy) {
        gridViewMy.setNumColumns(GridView.AUTO_FIT);
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150,
                App.getContext().getResources().getDisplayMetrics()
        );

        gridViewMy.setColumnWidth((int) px);
        gridViewMy.setVerticalSpacing(6);
        gridViewMy.setHorizontalSpacing(6);
        gridViewMy.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static adapters outlive this instance; clearing them makes new pages rebuild against
        // the newly opened database.
        adapterFavofite = null;
        adapterTopAllTime = null;
        adapterTopDay = null;
        adapterTopWeek = null;
        adapterLastAdded = null;
        // Nothing was opened when the fragment never resumed.
        if (dbHelper != null) {
            db.close();
            dbHelper.close();
        }
        // A host that shows this fragment again sets it up anew in onResume.
        dbHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that carries no Intent is ignored.
        if (data==null) {return;}
        int gifId = data.getIntExtra("id_gif", -1);
        boolean mustUpdateLiked = data.getBooleanExtra("likedUpdate", false);
        boolean deleteMy = data.getBooleanExtra("delete_my", false);

        // The id defaults to -1 when the extra is absent, so only a positive id updates that one
        // gif in every built adapter. When delete_my is set, the full reloads below are used
        // instead.
        if (gifId>0 && !deleteMy) {
            if (adapterFavofite!=null) adapterFavofite.updateGif(gifId);
            if (adapterTopAllTime!=null) adapterTopAllTime.updateGif(gifId);
            if (adapterTopDay!=null) adapterTopDay.updateGif(gifId);
            if (adapterTopWeek!=null) adapterTopWeek.updateGif(gifId);
            if (adapterLastAdded!=null) adapterLastAdded.updateGif(gifId);
        }
        // likedUpdate reloads only the favourites list; it is skipped when delete_my already
        // reloads every list.
        if (mustUpdateLiked && !deleteMy && adapterFavofite!=null) adapterFavofite.update(language);

        if (deleteMy){
            if (adapterFavofite!=null) adapterFavofite.update(language);
            if (adapterTopAllTime!=null) adapterTopAllTime.update(language);
            if (adapterTopDay!=null) adapterTopDay.update(language);
            if (adapterTopWeek!=null) adapterTopWeek.update(language);
            if (adapterLastAdded!=null) adapterLastAdded.update(language);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}

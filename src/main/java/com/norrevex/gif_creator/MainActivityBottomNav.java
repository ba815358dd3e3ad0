package com.norrevex.gif_creator;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Bottom-navigation host that swaps fragments into R.id.frame.
 */
public class MainActivityBottomNav extends AppCompatActivity {
    Fragment topGifsFragment;
    Fragment myGifsFragmentSwipe;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                // Handled without switching: the item shows as selected, but the current fragment
                // stays.
                case R.id.create_by_images:
                    return true;
                case R.id.create_by_camera:
                    return true;
                case R.id.my_gifs:
                    // Created lazily on first selection and then reused, so returning to a tab
                    // reuses the same instance.
                    if(myGifsFragmentSwipe==null){
                        myGifsFragmentSwipe=new MyGifsFragmentSwipe();
                    }
                    switchToFragment(myGifsFragmentSwipe);
                    return true;
                case R.id.top_gifs:
                    if(topGifsFragment==null){
                        topGifsFragment=new TopGifsFragment();
                    }
                    switchToFragment(topGifsFragment);
                    return true;
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_button_nav);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    }


    /**
     * Rows of the shown fragment start screens from this activity, so their results go on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (shown != null) shown.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * replace leaves only this fragment in R.id.frame. The commit is asynchronous.
     */
    public void switchToFragment(Fragment fragment){
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        ft.replace(R.id.frame,fragment).commit();
    }
}

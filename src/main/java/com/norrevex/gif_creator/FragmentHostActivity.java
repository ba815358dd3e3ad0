/*
 * Base for screens that show one fragment. A subclass supplies the fragment through
 * createFragment, and onCreate places it in the content view and shows an Up arrow. Every activity
 * result is passed on to that same fragment, and the Up arrow simply finishes the activity.
 */
package com.norrevex.gif_creator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Shows one fragment full screen. The fragment's rows start screens from this activity, so their
 * results are handed on to the fragment.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {
    Fragment fragment;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs a theme with an action bar, because getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragment = createFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs after super, so the fragment sees each result, including those for requests
        // the activity itself started.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Binds two switches to boolean keys in the default SharedPreferences. Each switch starts from the
 * stored value, or true if there is none, and writes every change straight back. The ads_off_flag
 * extra stores ads as false before the switches are bound.
 */
package com.norrevex.gif_creator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CompoundButton;

/**
 * The "ads" and "canGetNotifications" switches, both on until turned off. Opened from the start
 * screen's ads-off link (extra "ads_off_flag"), it turns ads off at once.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (getIntent().getBooleanExtra("ads_off_flag", false)) {
            // commit writes synchronously, so the ads switch bound just below already reads false
            // and shows off.
            prefs.edit().putBoolean("ads", false).commit();
        }
        bindSwitch(prefs, R.id.switch_ads, "ads");
        bindSwitch(prefs, R.id.switch_notifications, "canGetNotifications");
    }

    private void bindSwitch(final SharedPreferences prefs, int id, final String key) {
        CompoundButton switchView = (CompoundButton) findViewById(id);
        // A key that was never written reads as true, so both settings start on.
        switchView.setChecked(prefs.getBoolean(key, true));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is committed at once, so no save step is needed when leaving the
                // screen.
                prefs.edit().putBoolean(key, isChecked).commit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

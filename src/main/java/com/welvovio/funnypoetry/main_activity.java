/*
 * Launcher screen. It makes sure the download folder exists, then shows the tab fragments in a
 * ViewPager whose page titles come from the tabs string array. The options menu opens the settings
 * screen.
 */
package com.welvovio.funnypoetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

public class main_activity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // content_page downloads into this folder and the Offline tab reads it
        new File("sdcard/Funny Poetry/").mkdirs();

        final String[] tabs = getResources().getStringArray(R.array.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the array length as its page count, and the override takes titles from
        // the same array, so every page index has a title.
        viewPager.setAdapter(new tabs_adapter(getSupportFragmentManager(), tabs.length) {
            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, setting_activity.class));
            return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Maps each view pager position to a new fragment, one of four classes for positions 0 to 3, and
 * reports the tab count given at construction.
 */
package com.welvovio.funnypoetry;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class tabs_adapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public tabs_adapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new online_naatain();
            case 1:
                return new online_bayanat();
            case 2:
                return new offline_tracks();
            case 3:
                return new more_apps();
            default:
                // Any position outside 0 to 3 returns null, so only a tab count of at most four
                // gives every page a fragment.
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}

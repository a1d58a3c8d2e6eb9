/*
 * Opens main_activity, moves the pager to its fourth page, clicks more_apps_btn, and checks that
 * the recorded intent is a view of a market: Uri.
 */
package com.welvovio.funnypoetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The More Apps tab.
@RunWith(RobolectricTestRunner.class)
public class more_appsTest {

    @Test
    public void buttonOpensThePublisherPageInTheStore() {
        main_activity activity = Robolectric.buildActivity(main_activity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Moves one page at a time from 1 to 3 and idles after each move, so the fourth page's
        // views exist before more_apps_btn is looked up. findViewById only searches pages that
        // have already been created.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.more_apps_btn).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the scheme is checked; the rest of the Uri is not.
        assertEquals("market", intent.getData().getScheme());
    }
}

/*
 * Opens main_activity through Robolectric with StubServer already running, then checks that the
 * pager holds four titled tabs, that the download folder exists after setup, and that the settings
 * menu item starts setting_activity.
 */
package com.welvovio.funnypoetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubserver.StubServer;

// The start: the launcher activity as a user opens it, with the stand-in server running.
@RunWith(RobolectricTestRunner.class)
public class main_activityTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the whole class, because @BeforeClass methods are static and run a single
        // time, so the server is up before the test builds the activity.
        StubServer.start();
    }

    @Test
    public void launcherShowsFourTabsAndOpensSettings() {
        // setup() takes the activity through create, start and resume and makes it visible, as
        // opening it from the launcher would.
        ActivityController<main_activity> controller = Robolectric.buildActivity(main_activity.class).setup();
        main_activity activity = controller.get();
        // Drains everything posted to the main looper during setup, so that work has run before
        // the assertions read the views.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The adapter reports four pages; index 0 is the first tab and index 3 the last.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Latest", pager.getAdapter().getPageTitle(0));
        assertEquals("More Apps", pager.getAdapter().getPageTitle(3));
        // The relative path resolves against the JVM working directory, and it is checked right
        // after setup.
        assertTrue(new File("sdcard/Funny Poetry").isDirectory());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Robolectric records started intents instead of launching them; this returns null if
        // nothing was started, and the next line would then throw NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(setting_activity.class.getName(), started.getComponent().getClassName());
    }
}

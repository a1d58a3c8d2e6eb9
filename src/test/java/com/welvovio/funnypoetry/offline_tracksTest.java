/*
 * Writes files into the download folder, opens the Offline tab (pager index 2), and checks the
 * list and offline_tracks' static naat_title and naat_url lists. It then checks that a tap starts
 * offline_media_player on the tapped file and that next and prev wrap around. The folder is
 * emptied before each test, so each test sees only the files it writes.
 */
package com.welvovio.funnypoetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

// The Offline tab over the download folder, and the offline player.
@RunWith(RobolectricTestRunner.class)
public class offline_tracksTest {
    /**
     * This is the same relative path that main_activityTest expects the activity to create.
     */
    private final File folder = new File("sdcard/Funny Poetry");

    @Before
    public void emptyFolder() {
        // mkdirs runs first so listFiles returns an array rather than null on a fresh run.
        folder.mkdirs();
        for (File f : folder.listFiles()) {
            // Only entries directly inside the folder are removed. delete fails on a subfolder
            // that still has contents.
            f.delete();
        }
    }

    private main_activity openOfflineTab() {
        main_activity activity = Robolectric.buildActivity(main_activity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Steps to page 1 before page 2 and idles after each step, as a user swiping would. The
        // test further down covers the direct jump from page 0.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsDownloadsAndPlaysTheTappedOneThenWraps() throws Exception {
        Files.write(new File(folder, "First Poem.mp3").toPath(), new byte[] {1});
        Files.write(new File(folder, "Second Poem.mp3").toPath(), new byte[] {2});
        // notes.txt is not an .mp3, and the count of 2 below requires it to be left out.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[] {3});
        main_activity activity = openOfflineTab();
        ListView list = TestSupport.listOf(activity, offline_tracks.class);
        assertEquals(2, list.getAdapter().getCount());
        // Titles are the file names without .mp3; First Poem is at index 0 and Second Poem at
        // index 1.
        assertEquals("First Poem", offline_tracks.naat_title.get(0));
        assertEquals("Second Poem", offline_tracks.naat_title.get(1));

        // performItemClick takes (view, position, id), so position 1 is Second Poem.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(offline_media_player.class.getName(), intent.getComponent().getClassName());
        TestSupport.registerMedia(offline_tracks.naat_url);
        offline_media_player player = Robolectric.buildActivity(offline_media_player.class, intent).setup().get();
        TextView title = (TextView) player.findViewById(R.id.song_Title);
        // Fetches the player's field named mp; its data source and playing state are checked
        // below.
        MediaPlayer mp = TestSupport.field(player, "mp");
        assertEquals("Second Poem", title.getText().toString());
        // The data source must equal the folder path joined with the tapped file's name.
        assertEquals(DataSource.toDataSource("sdcard/Funny Poetry/Second Poem.mp3"), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());

        // With two tracks, next from index 1 wraps to index 0 (First Poem), and prev from index 0
        // wraps back to index 1 (Second Poem).
        player.findViewById(R.id.next_btn).performClick();
        assertEquals("First Poem", title.getText().toString());
        player.findViewById(R.id.prev_btn).performClick();
        assertEquals("Second Poem", title.getText().toString());
    }

    @Test
    public void emptyFolderAsksToDownload() {
        main_activity activity = openOfflineTab();
        assertEquals(0, TestSupport.listOf(activity, offline_tracks.class).getAdapter().getCount());
        // Robolectric keeps the text of the most recent toast; only its beginning is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Download Funny Poetry"));
    }

    @Test
    public void offlineTabOpenedStraightFromTheFirstListsDownloads() throws Exception {
        Files.write(new File(folder, "Only Poem.mp3").toPath(), new byte[] {1});
        main_activity activity = Robolectric.buildActivity(main_activity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, TestSupport.listOf(activity, offline_tracks.class).getAdapter().getCount());
        // Checks that the static title list, and not just the adapter, holds exactly the one file.
        assertEquals(1, offline_tracks.naat_title.size());
    }
}

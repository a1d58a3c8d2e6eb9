/*
 * Exercises the online player screen, opened at index 0 of the three-item Latest list. It covers
 * track navigation, completion and errors, seeking, audio focus, back, and downloading into the
 * offline folder. Before each test it waits until the first title shows and the player is playing.
 * Every registered source reports a 60000 ms duration.
 */
package com.welvovio.funnypoetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

// The player, opened on the Latest list as the tab opens it.
@RunWith(RobolectricTestRunner.class)
public class content_pageTest {
    private content_page activity;
    private TextView title;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void openFirstPoem() {
        activity = TestSupport.openPlayer(0);
        title = (TextView) activity.findViewById(R.id.song_Title);
        playing(0);
    }

    /**
     * Waits for the title of that index, then requires the player to be playing it.
     */
    private void playing(int index) {
        TestSupport.waitFor(() -> online_naatain.naat_title.get(index).equals(title.getText().toString()));
        assertTrue(player().isPlaying());
    }

    /**
     * Reads the private mp field by reflection, since the test has no other handle on the screen's
     * player.
     */
    private MediaPlayer player() {
        return TestSupport.field(activity, "mp");
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void nextAndPreviousWrapRoundTheList() {
        // Next from 0 visits 1 and 2, then wraps to 0. Previous from 0 wraps to 2, then goes to 1.
        int[] expected = {1, 2, 0};
        for (int index : expected) {
            activity.findViewById(R.id.next_btn).performClick();
            playing(index);
        }
        activity.findViewById(R.id.prev_btn).performClick();
        playing(2);
        activity.findViewById(R.id.prev_btn).performClick();
        playing(1);
    }

    @Test
    public void completionPlaysTheNextAndAnErrorSkipsOne() {
        // Idling past the 60000 ms duration lets the player complete, which must start index 1.
        idleFor(TestSupport.DURATION + 500);
        playing(1);

        // An error on track 1 moves on to track 2.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        playing(2);
    }

    @Test
    public void seekBarMovesThePlayerAndKeepsMovingAfterPauseAndPlay() {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.songProgressBar);
        bar.setProgress(50);
        // Called directly with the bar at 50, which seeks to 30000 ms, half of 60000.
        activity.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestSupport.DURATION / 2, player().getCurrentPosition());

        Button play = (Button) activity.findViewById(R.id.play_btn);
        play.performClick();
        assertFalse(player().isPlaying());
        play.performClick();
        assertTrue(player().isPlaying());
        // After 2100 ms more the position is 32100 ms, shown as 0:32, and 32100*100/60000 = 53.5
        // truncates to 53.
        idleFor(2100);
        TextView current = (TextView) activity.findViewById(R.id.songCurrentDurationLabel);
        assertEquals("0:32", current.getText().toString());
        assertEquals(53, bar.getProgress());
        // 60000 ms formats as 1:00.
        assertEquals("1:00", ((TextView) activity.findViewById(R.id.songTotalDurationLabel)).getText().toString());
    }

    @Test
    public void audioFocusLossPausesAndBackReleases() {
        // Takes the listener from the last audio focus request the screen made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses playback and regaining focus resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());

        activity.onBackPressed();
        // Back leaves the player in the END state, which is what release produces, and finishes
        // the screen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadSavesThePoemIntoTheFolder() throws Exception {
        // The expected file name is the first title with .mp3 added in the download folder.
        File saved = new File("sdcard/Funny Poetry/Ode to My Lost Sock.mp3");
        saved.delete();
        activity.findViewById(R.id.download_btn).performClick();
        TestSupport.waitFor(() -> "Poetry downloaded successfully Now you can listen Offline".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must match the server's audio byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/audio/lost_sock.mp3").toPath()), Files.readAllBytes(saved.toPath()));
        saved.delete();
    }

    @Test
    public void cancellingADownloadLetsTheWakeLockGo() {
        // An executor that never runs tasks keeps the download pending, so the progress dialog and
        // wake lock stay up until cancel.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        activity.findViewById(R.id.download_btn).performClick();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        ProgressDialog progress = TestSupport.field(activity, "mpd");
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling must both close the dialog and release the wake lock.
        assertFalse(progress.isShowing());
        assertFalse(lock.isHeld());
    }

    @Test
    public void downloadWithoutTheFolderIsNotSupported() {
        File dir = new File("sdcard/Funny Poetry");
        File[] files = dir.listFiles();
        File aside = new File("sdcard/aside");
        // Moving the folder away makes the screen refuse to download. The finally block puts it
        // back so later tests still find it.
        assertTrue(dir.renameTo(aside));
        try {
            activity.findViewById(R.id.download_btn).performClick();
            assertEquals("Download Option Not Supported Into Your Smartphone", ShadowToast.getTextOfLatestToast());
        } finally {
            assertTrue(aside.renameTo(dir));
        }
    }
}

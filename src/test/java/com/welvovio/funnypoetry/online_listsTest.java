/*
 * Runs main_activity against StubServer and checks the Latest tab (online_naatain) and the
 * Collection tab (online_bayanat). It covers the three titles and URLs each tab loads, a tap that
 * opens content_page at that index, the no-network panel and its retry, and two timing cases. In
 * those timing cases the AsyncTask work is held in a list and run on a separate thread. Results
 * are read from the static naat_title and naat_url lists as well as from the adapters.
 */
package com.welvovio.funnypoetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

// The Latest and Collection tabs, fetched from the stand-in content server.
@RunWith(RobolectricTestRunner.class)
public class online_listsTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before any test builds the activity.
        StubServer.start();
    }

    /**
     * Each test gets a freshly created, resumed and visible main_activity.
     */
    private static main_activity start() {
        return Robolectric.buildActivity(main_activity.class).setup().get();
    }

    @Test
    public void latestTabListsTheCatalogueTitles() {
        main_activity activity = start();
        final ListView list = TestSupport.listOf(activity, online_naatain.class);
        // The fetch finishes asynchronously, so the test waits until the adapter reports all three
        // rows before reading anything.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

        // The titles must arrive in this order, and getItem(2) returns the title string itself.
        assertEquals(Arrays.asList("Ode to My Lost Sock", "The Cat Who Ate Homework", "Monday Again"), online_naatain.naat_title);
        assertEquals("Monday Again", list.getAdapter().getItem(2));
        // Stored URLs are absolute; only the first is checked.
        assertEquals("http://funnypoetry.example/android_application/urdu_poetry/audio/lost_sock.mp3", online_naatain.naat_url.get(0));
    }

    @Test
    public void collectionItemOpensThePlayerOnTheCollection() {
        main_activity activity = start();
        final ListView list = TestSupport.listOf(activity, online_bayanat.class);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

        // Position 1 must carry through as songIndex 1, along with type "bayanat".
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(content_page.class.getName(), intent.getComponent().getClassName());
        assertEquals("bayanat", intent.getStringExtra("type"));
        assertEquals(1, intent.getIntExtra("songIndex", -1));

        TestSupport.registerMedia(online_bayanat.naat_url);
        content_page player = Robolectric.buildActivity(content_page.class, intent).setup().get();
        final TextView title = (TextView) player.findViewById(R.id.song_Title);
        // Passes only when the player's title shows the Collection list's own entry at index 1.
        TestSupport.waitFor(() -> online_bayanat.naat_title.get(1).equals(title.getText().toString()));
    }

    @Test
    public void withoutNetworkThePanelShowsAndATapRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network so it can be restored later in this test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how this test presents no connection to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        main_activity activity = start();
        final ListView list = TestSupport.listOf(activity, online_naatain.class);
        View panel = ((View) list.getParent()).findViewById(R.id.interneterror);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A tap while still offline must leave the panel showing.
        panel.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, a tap hides the panel and the retried fetch fills all three
        // rows.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
    }

    // Runs the fetches held back so far on another thread, as AsyncTask does, and waits for them.
    private static void runOnWorker(List<Runnable> fetches) throws InterruptedException {
        // The worker is started and joined, so every held fetch body has finished on a non-main
        // thread before this returns.
        Thread worker = new Thread(() -> fetches.forEach(Runnable::run));
        worker.start();
        worker.join();
    }

    @Test
    public void fetchedTitlesReachTheListsOnlyOnTheMainThread() throws InterruptedException {
        List<Runnable> fetches = new ArrayList<Runnable>();
        // AsyncTask executions are captured in the list instead of being run, so nothing is
        // fetched until runOnWorker.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        main_activity activity = start();
        final ListView latest = TestSupport.listOf(activity, online_naatain.class);
        final ListView collection = TestSupport.listOf(activity, online_bayanat.class);
        runOnWorker(fetches);

        // a list view whose adapter changed without notice throws on its next layout
        assertEquals(latest.getCount(), latest.getAdapter().getCount());
        // The same check for the Collection list: its count as last laid out must still match its
        // adapter after the worker ran.
        assertEquals(collection.getCount(), collection.getAdapter().getCount());
        // Three rows each appear only once the results have been delivered on the main thread.
        TestSupport.waitFor(() -> latest.getCount() == 3 && collection.getCount() == 3);
    }

    @Test
    public void viewsRecreatedWhileFetchingListEachPoemOnce() throws InterruptedException {
        List<Runnable> fetches = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<main_activity> controller = Robolectric.buildActivity(main_activity.class).setup();
        // Recreates the activity while the first views' fetches are still held, so the recreated
        // views queue their own fetches too.
        controller.recreate();
        runOnWorker(fetches);
        // Runs the main-thread deliveries that the worker's fetches posted.
        shadowOf(Looper.getMainLooper()).idle();

        // After fetches from both the old and the recreated views have run, each static list must
        // still hold three entries.
        assertEquals(3, online_naatain.naat_title.size());
        assertEquals(3, online_bayanat.naat_title.size());
        assertEquals(3, TestSupport.listOf(controller.get(), online_naatain.class).getAdapter().getCount());
    }
}

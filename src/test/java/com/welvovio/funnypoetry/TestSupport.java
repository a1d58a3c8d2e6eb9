package com.welvovio.funnypoetry;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

// Helpers for tests that wait on the app's background work (AsyncTask, HTTP, database callbacks).
final class TestSupport {
    static final int DURATION = 60000;

    private TestSupport() {
    }

    // Runs the main looper until the condition holds, failing after ten seconds.
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Robolectric's MediaPlayer plays only sources it has media info for.
    static void registerMedia(List<String> urls) {
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
    }

    // Opens the player on the Latest list, as tapping a poem of the Latest tab does.
    static content_page openPlayer(int index) {
        final main_activity app = Robolectric.buildActivity(main_activity.class).setup().get();
        waitFor(() -> listOf(app, online_naatain.class).getAdapter().getCount() == 3);
        registerMedia(online_naatain.naat_url);
        Intent intent = new Intent(app, content_page.class).putExtra("type", "naats").putExtra("songIndex", index);
        return Robolectric.buildActivity(content_page.class, intent).setup().get();
    }

    // The list of the tab fragment of that class shown by the launcher.
    static ListView listOf(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError(tab + " is not shown");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

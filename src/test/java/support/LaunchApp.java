/*
 * Runs as a single Robolectric test method. The station lives for the whole method and is closed
 * in finally, even when an assertion fails. The app is driven through RadioTestSupport on the main
 * looper, and results go to standard output; the only assertion is the wait for a title.
 */
package support;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldedex.R;
import com.seldedex.activity.MainActivity;

import java.util.Arrays;

import net.syrorio.universalradio.model.MenuEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import station.RadioStation;

/**
 * The app's start, not a test (surefire's default run leaves it out): starts the station
 * stand-in on its bundled port, launches MainActivity through the launcher intent with the real
 * service bound, taps play and prints what the screen shows. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        // Port 8765 is fixed, unlike startStation's free port. Titles come from the system
        // property titles, split on semicolons, and change every 5000 ms.
        RadioStation station = new RadioStation(8765, 5000,
                Arrays.asList(System.getProperty("titles", "Station Band - First Song").split(";")));
        station.start();
        try {
            // Must come before launch so that the activity's bindService receives this service's
            // binder.
            RadioTestSupport.boundService();
            MainActivity activity = RadioTestSupport.launch().get();
            print("toolbar", activity, R.id.toolbarTitle);
            activity.findViewById(R.id.player_playback_button).performClick();
            TextView artist = activity.findViewById(R.id.artist_name);
            // The artist view shows the app_tag string until the stream's metadata arrives.
            // idleUntil allows up to 30 s of real time while advancing the looper.
            assertTrue("no title from the station", RadioTestSupport.idleUntil(
                    () -> !artist.getText().toString().equals(activity.getString(R.string.app_tag)), 30000));
            print("song title", activity, R.id.song_title);
            print("artist", activity, R.id.artist_name);
            RecyclerView menu = activity.findViewById(R.id.rvOptionMenu);
            @SuppressWarnings("unchecked")
            Iterable<MenuEntry> entries = (Iterable<MenuEntry>) RadioTestSupport.get(menu.getAdapter(), "items");
            for (MenuEntry entry : entries) {
                System.out.println("menu: " + entry.getTitle());
            }
        } finally {
            station.close();
        }
    }

    private static void print(String label, MainActivity activity, int id) {
        System.out.println(label + ": " + ((TextView) activity.findViewById(id)).getText());
    }
}

/*
 * Feeds hand-made capture bytes to VisualizerController's FFT listener, which is read through
 * reflection, and checks the magnitudes that VisualizerView receives in its fftData field. The
 * second test checks that release hides the view, shows the placeholder TextView and clears that
 * data.
 */
package net.syrorio.universalradio.support;

import static org.junit.Assert.*;
import static support.RadioTestSupport.app;
import static support.RadioTestSupport.get;

import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.TextView;
import net.syrorio.universalradio.view.VisualizerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisualizerFftTest {

    /**
     * JUnit builds a new instance for each test, so every test gets new views and a new
     * controller.
     */
    private final VisualizerView view = new VisualizerView(app());
    private final TextView placeholder = new TextView(app());
    private final VisualizerController control = new VisualizerController(app(), view, placeholder);

    @Test
    public void fftCaptureBecomesMagnitudes() {
        Visualizer.OnDataCaptureListener listener =
                (Visualizer.OnDataCaptureListener) get(control, "fftListener");
        byte[] capture = new byte[1024];
        capture[1] = -7;
        capture[2] = 3;
        capture[3] = 4;
        capture[254] = 6;
        capture[255] = capture[256] = 8;
        listener.onFftDataCapture(null, capture, 0);
        byte[] model = (byte[]) get(view, "fftData");
        // Expected values are hypot of byte pairs: hypot(0,-7)=7, hypot(3,4)=5, hypot(6,8)=10. The
        // 129th entry stays 0 even though capture[256] is 8.
        assertEquals(129, model.length);
        assertEquals(7, model[0]);
        assertEquals(5, model[1]);
        assertEquals(10, model[127]);
        assertEquals(0, model[128]);

        // A two-byte capture must clear the view's data rather than produce magnitudes.
        listener.onFftDataCapture(null, new byte[] {1, 2}, 0);
        assertNull(get(view, "fftData"));
    }

    @Test
    public void releaseShowsThePlaceholder() {
        // start(0) must hide the placeholder; release must undo that and drop the data set just
        // before it.
        control.start(0);
        assertEquals(View.GONE, placeholder.getVisibility());
        view.setFftData(new byte[] {1, 2, 3});
        control.release();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertNull(get(view, "fftData"));
    }
}

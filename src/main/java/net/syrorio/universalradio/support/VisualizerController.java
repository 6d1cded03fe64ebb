/*
 * Connects an audio session to a VisualizerView. start creates and configures an Android
 * Visualizer for a session id and switches the view in for a placeholder text. release frees the
 * Visualizer and swaps them back. The inner FftCaptureListener turns each FFT capture into a byte
 * array of magnitudes for the view. The sessionId field records the last session started, so a
 * repeat start on the same session can just re-enable the existing Visualizer.
 */
package net.syrorio.universalradio.support;

import android.content.Context;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.TextView;

import net.syrorio.universalradio.view.VisualizerView;

/**
 * Handler class that handles visualization of audio
 */
public class VisualizerController {

    /**
     * Null when no Visualizer is active. A successful start sets it, and release clears it.
     */
    private Visualizer visualizer;
    VisualizerView view;
    TextView placeholder;
    /**
     * 0 means no session. start ignores a session id of 0, and release resets the field to 0.
     */
    private int sessionId = 0;
    private FftCaptureListener fftListener;

    public VisualizerController(Context context, VisualizerView visualizerView, TextView placeholder) {
        this.view = visualizerView;
        this.placeholder = placeholder;
        fftListener = new FftCaptureListener();
    }

    /**
     * Safe to call repeatedly. It also clears the view's data and shows the placeholder again.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        sessionId = 0;
        view.setFftData(null);
        view.setVisibility(View.GONE);
        placeholder.setVisibility(View.VISIBLE);
    }

    /**
     * The view is made visible before any checks, so start(0) shows an empty view with no
     * Visualizer behind it.
     */
    public void start(int sessionId) {
        view.setVisibility(View.VISIBLE);
        placeholder.setVisibility(View.GONE);

        if (sessionId != 0) {
            // Same session as before: a disabled Visualizer is simply re-enabled. An enabled one,
            // or none at all, is released and rebuilt.
            if (sessionId == this.sessionId) {

                if (visualizer != null && !visualizer.getEnabled()) {
                    visualizer.setEnabled(true);
                    return;
                }

                // release and recreate the visualizer
                if (visualizer != null) {
                    visualizer.release();
                    visualizer = null;
                }

                try {
                    // The constructor can throw, for example when audio recording is not allowed.
                    // The catch below then shows the placeholder instead of the view.
                    visualizer = new Visualizer(sessionId);

                    // disable before configuring
                    if (visualizer != null) visualizer.setEnabled(false);
                    visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                    // getCaptureSizeRange returns the minimum and the maximum, and index 1 picks
                    // the largest capture size.
                    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                    // Half the maximum capture rate. Waveform capture is off and FFT capture is
                    // on, so only onFftDataCapture receives data.
                    visualizer.setDataCaptureListener(fftListener, Visualizer.getMaxCaptureRate() / 2, false, true);

                    if (visualizer != null) visualizer.setEnabled(true);
                } catch (Exception e) {
                    view.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);

                    Logger.logError("Error", "initializing visualizer \n" +
                            " Exception : " + e.getMessage());
                }
                return;
            }

            // Stored before creation is attempted, so even a failed attempt records the id. A
            // later start with the same id then takes the branch above.
            this.sessionId = sessionId;

            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }

            try {
                visualizer = new Visualizer(sessionId);

                // disable before configuring
                if (visualizer != null) visualizer.setEnabled(false);
                visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setDataCaptureListener(fftListener, Visualizer.getMaxCaptureRate() / 2, false, true);

                if (visualizer != null) visualizer.setEnabled(true);
            } catch (Exception e) {
                view.setVisibility(View.GONE);
                placeholder.setVisibility(View.VISIBLE);

                Logger.logError("Error", "initializing visualizer \n" +
                        " Exception : " + e.getMessage());
            }
        }
    }

    /**
     * Turns captured FFT data into magnitudes for the visualizer view.
     */
    class FftCaptureListener implements Visualizer.OnDataCaptureListener {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            int length = bytes.length;
            // Only the first 256 bytes of the capture are used, whatever size was configured.
            int useCaptureSize = 256;
            if (length > useCaptureSize) {
                length = useCaptureSize;
            }
            // One entry per real/imaginary pair plus one. For 256 bytes that is 129 entries.
            byte[] model = new byte[length / 2 + 1];
            // Entry 0 comes from the absolute value of bytes[1] alone, not from a pair.
            model[0] = (byte) Math.abs(bytes[1]);
            int j = 1;
            // Each pair at i and i+1 becomes one magnitude via hypot. For 256 bytes, i runs 2..254
            // and fills entries 1..127, so entry 128 stays 0.
            for (int i = 2; i < length - 1; ) {
                model[j] = (byte) Math.hypot(bytes[i], bytes[i + 1]);
                i += 2;
                j += 1;
            }

            // A capture shorter than 4 bytes gives 2 or fewer entries and clears the view instead.
            if (model.length > 2) {
                view.setFftData(model);
            } else {
                view.setFftData(null);
            }
        }
    }
}

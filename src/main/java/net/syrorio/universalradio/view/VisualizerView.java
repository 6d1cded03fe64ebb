/*
 * Keeps the latest FFT byte array and redraws after every setFftData or setRectWidth call. onDraw
 * takes each byte's absolute value, caps it at 127 and scales it to the view height, so repeated
 * setFftData calls alone drive the animation.
 */
package net.syrorio.universalradio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws FFT magnitudes as vertical bars spread evenly across the width. A magnitude of 127 fills
 * the full height.
 */
public class VisualizerView extends View {

    private static final float MAX_MAGNITUDE = 127f;

    private byte[] fftData;
    /**
     * Bar width in pixels; when it exceeds the per-bar step, neighbouring bars overlap.
     */
    private int rectWidth = 4;
    private final Paint paint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Magnitudes to draw; null clears the view.
     */
    public void setFftData(byte[] data) {
        fftData = data;
        invalidate();
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fftData == null || fftData.length == 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        float step = (float) width / fftData.length;

        for (int i = 0; i < fftData.length; i++) {
            // Math.abs of -128 is 128, so the min keeps the loudest byte at full height instead of
            // letting it overshoot.
            float magnitude = Math.min(Math.abs(fftData[i]), MAX_MAGNITUDE);
            float barHeight = height * magnitude / MAX_MAGNITUDE;
            // Centres each bar in its slot: width 400 with 100 values gives step 4, and bar 0
            // spans 0 to 4 when rectWidth is 4.
            float left = i * step + (step - rectWidth) / 2f;
            canvas.drawRect(left, height - barHeight, left + rectWidth, height, paint);
        }
    }
}

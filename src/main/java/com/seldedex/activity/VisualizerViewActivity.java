/*
 * Drives the visualizer from the radio service's player while this screen is visible. onStart
 * binds the service. When it connects, the player's audio session id starts the
 * VisualizerController, and with no service or no player the controller is released instead.
 * onStop releases the controller before unbinding, and every disconnect releases it too, so the
 * visualizer never stays attached to a session after the screen stops.
 */
package com.seldedex.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.seldedex.R;

import net.syrorio.universalradio.preferences.RemoteConfigStore;
import net.syrorio.universalradio.support.VisualizerController;
import net.syrorio.universalradio.view.VisualizerView;

/**
 * Full-screen visualizer of the playing stream. The station name shows instead while nothing
 * plays.
 */
public class VisualizerViewActivity extends BaseRadioActivity {

    private VisualizerController visualizerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizer);

        setupWindow();

        VisualizerView visualizer = findViewById(R.id.visualizer_full);
        TextView stationName = findViewById(R.id.visualizer_station_name);
        // The name comes from the remote config store and is set only once here; later connections
        // do not refresh it.
        stationName.setText(RemoteConfigStore.getInstance(getApplicationContext()).getRadioName());

        visualizerController = new VisualizerController(this, visualizer, stationName);
        // Shows the placeholder until a player is found.
        visualizerController.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindRadioService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        visualizerController.release();
        unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        if (radioService != null && radioService.getPlayer() != null) {
            visualizerController.start(radioService.getPlayer().getAudioSessionId());
        } else {
            visualizerController.release();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        visualizerController.release();
    }
}

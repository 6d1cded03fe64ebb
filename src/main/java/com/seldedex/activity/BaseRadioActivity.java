/*
 * Gives the radio screens one shared way to reach the radio service and to set up the window and
 * toolbar. Subclasses call bindRadioService when they need the service and then read radioService,
 * which onServiceConnected fills from the LocalBinder and onServiceDisconnected clears. This
 * activity is its own ServiceConnection, so a subclass that overrides either callback must call
 * super first, or radioService is stale when read. Unbinding is left to the subclass.
 */
package com.seldedex.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seldedex.R;

import net.syrorio.universalradio.RadioService;

/**
 * Base for the radio screens. It starts and binds the radio service and keeps the bound instance
 * in radioService, which is null while no service is connected.
 */
public class BaseRadioActivity extends AppCompatActivity implements ServiceConnection {

    protected RadioService radioService;

    /**
     * Starts the service so it outlives this binding, then binds it. The service moves itself to
     * the foreground.
     */
    protected void bindRadioService() {
        // One intent serves both calls, so the started service and the bound service are the same
        // instance.
        Intent intent = new Intent(this, RadioService.class);
        startService(intent);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Lets the status bar take the window background.
     */
    protected void setupWindow() {
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Uses R.id.toolbar as action bar. The title is shown by R.id.toolbarTitle instead of the
     * default one.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the built-in title, so only R.id.toolbarTitle shows text; setToolbarTitle fills
        // that view.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    protected void setToolbarTitle(String title) {
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        // In a layout without R.id.toolbarTitle the call does nothing instead of throwing.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * The bound service, or null while none is connected.
     */
    public RadioService getRadioService() {
        return radioService;
    }

    /**
     * A binder that is no LocalBinder (for example null) leaves radioService null.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof RadioService.LocalBinder) {
            radioService = ((RadioService.LocalBinder) binder).getService();
        } else {
            radioService = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Runs when the service's process goes away; clearing the field stops callers from using
        // the dead instance.
        radioService = null;
    }
}

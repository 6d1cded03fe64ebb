/*
 * Shared fixture and helpers for the MainActivity tests. Before each test it resets singletons,
 * grants the required permissions, starts a local RadioStation serving the given stream title and
 * binds a RadioService. After each test it stops playback and closes the station. Subclasses save
 * config, call launch, then read the UI through find, text and shown and drive it through play,
 * clickEntry and popup. controller and activity stay null until launch runs.
 */
package com.seldedex.activity;

import static com.seldedex.R.id.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.RadioTestSupport.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.function.*;
import java.util.stream.Collectors;

import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.model.*;
import net.syrorio.universalradio.preferences.RemoteConfigStore;
import net.syrorio.universalradio.support.Permissions;

import org.junit.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import station.RadioStation;
import support.RadioTestSupport;

abstract class MainActivityTestBase {

    RadioStation station;
    RadioService service;
    /**
     * Set by launch. idle() reads the current activity from it, which differs from the activity
     * field after a recreation.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        RadioTestSupport.resetSingletons();
        shadowOf(app()).grantPermissions(Permissions.requiredPermissions);
        station = RadioTestSupport.startStation("Station Band - First Song");
        service = RadioTestSupport.boundService().get();
    }

    @After
    public void tearDown() {
        service.stopPlayback();
        station.close();
    }

    void saveConfig(Consumer<RadioConfig> setup) {
        // Every saved config points the logo at the local station's logo URL; the setup callback
        // may set or overwrite any other field.
        RadioConfig config = new RadioConfig();
        config.setLogoUrl(station.logoUrl());
        setup.accept(config);
        RemoteConfigStore.getInstance(app()).saveConfig(app(), config);
    }

    void launch() {
        controller = RadioTestSupport.launch();
        activity = controller.get();
    }

    /**
     * Runs all due main-looper tasks, then returns the controller's current activity, which is a
     * new one if a task recreated it.
     */
    MainActivity idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Fails the test unless idleUntil reports the condition met within its 20000 limit.
     */
    static void waitFor(BooleanSupplier condition) {
        assertTrue(RadioTestSupport.idleUntil(condition, 20000));
    }

    <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString().trim();
    }

    String shown() {
        // Joining title and artist with a bar lets one assertEquals check both lines.
        return text(song_title) + "|" + text(artist_name);
    }

    void play() {
        find(player_playback_button).performClick();
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(dialog_title)).getText().toString();
    }

    /**
     * Each call removes and returns the next recorded activity start, so consecutive calls see
     * consecutive starts.
     */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    List<String> menu(Function<MenuEntry, String> label) {
        // Reads the option menu adapter's private items list by reflection and maps each MenuEntry
        // to a label.
        List<?> items = (List<?>) RadioTestSupport.get(((RecyclerView) find(rvOptionMenu)).getAdapter(), "items");
        return items.stream().map(item -> label.apply((MenuEntry) item)).collect(Collectors.toList());
    }

    /**
     * Works only for positions with a bound view holder; findViewHolderForAdapterPosition returns
     * null otherwise.
     */
    void clickEntry(int position) {
        ((RecyclerView) find(rvOptionMenu)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    void popup(int item) {
        find(imgBtnMoreOption).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the menu item found by id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static String sharedText() {
        // The share intent sits inside EXTRA_INTENT of the started one. Reading it consumes that
        // start.
        return started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }
}

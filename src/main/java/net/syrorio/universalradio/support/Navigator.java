package net.syrorio.universalradio.support;

import android.app.Activity;
import android.content.Intent;

import net.syrorio.universalradio.constants.Defaults;

/**
 * Helper class for navigation between activities
 */
public class Navigator implements Defaults {

    private static Navigator instance;

    public static Navigator getInstance() {
        if (instance == null) instance = new Navigator();
        return instance;
    }

    /**
     * Use this method to navigate to a different activity while avoiding repetitive code
     *
     * @param sourceActivity page from where we are navigating
     * @param destination    destination page
     * @param finishSource   if we are we finishing source activity
     */
    public void navigateTo(Activity sourceActivity, Class<?> destination, boolean finishSource) {
        Intent navigationIntent;

        // The new activity is started before the source is finished. With finishSource, back
        // navigation no longer returns to the source.
        navigationIntent = new Intent(sourceActivity, destination);
        sourceActivity.startActivity(navigationIntent);
        if (finishSource) sourceActivity.finish();
    }

}

/*
 * Every helper works on the one Application that Robolectric provides. startStation writes the
 * station's URLs into the SharedPreferences files the app reads. boundService has to run before
 * launch so that binding finds the service. idleUntil lets real network threads and the paused
 * main looper progress together, and get and set reach private or static fields by walking up the
 * class chain.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.seldedex.activity.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.syrorio.universalradio.CountdownTimer;
import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.preferences.AppPrefs;
import net.syrorio.universalradio.preferences.RemoteConfigStore;
import net.syrorio.universalradio.support.AdManager;
import net.syrorio.universalradio.support.AnalyticsTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import station.RadioStation;

/**
 * Plays Android's part for the tests: the station stand-in, the stored settings that point the
 * app at it, the bound service and the launcher start. Also clears the app's singletons, which
 * would otherwise keep the Application of an earlier test.
 */
public final class RadioTestSupport {

    private RadioTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void resetSingletons() {
        // The running timer is stopped before its reference is cleared; once the field is null,
        // nothing is left to stop it with.
        CountdownTimer timer = (CountdownTimer) get(CountdownTimer.class, "instance");
        if (timer != null) {
            timer.stop();
        }
        // Each class needs a static field named instance, or set throws AssertionError.
        for (Class<?> type : new Class<?>[] {RemoteConfigStore.class, AdManager.class,
                AnalyticsTracker.class, AppPrefs.class, CountdownTimer.class}) {
            set(type, "instance", null);
        }
    }

    /** Starts the station stand-in on a free port and points the stored settings at it. */
    public static RadioStation startStation(String... titles) throws Exception {
        // Port 0 binds a free port; titles change every 60000 ms, so a test normally sees only the
        // first title.
        RadioStation station = new RadioStation(0, 60000, Arrays.asList(titles));
        station.start();
        // commit writes synchronously, so the values are stored before the app starts; these file
        // names and keys have to match the ones the app reads.
        app().getSharedPreferences("prefAppSettings", Context.MODE_PRIVATE).edit()
                .putString("streamUrl", station.streamUrl()).commit();
        app().getSharedPreferences("prefRemoteConfig", Context.MODE_PRIVATE).edit()
                .putString("_logo_url", station.logoUrl()).commit();
        return station;
    }

    /** Creates the service and hands its binder to bindService, as Android would. */
    public static ServiceController<RadioService> boundService() {
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
        // Any bind to the RadioService component gets this binder. onBind receives null, so this
        // only works while RadioService ignores the bind intent.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RadioService.class), service.get().onBind(null));
        return service;
    }

    /** Starts MainActivity through the manifest's launcher intent. */
    public static ActivityController<MainActivity> launch() {
        // The intent is resolved from the manifest's launcher entry, so MainActivity starts with
        // the same action and categories as from the home screen.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Advances the main looper's clock in small steps until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Both steps are needed. idleFor moves the paused main looper's clock 10 ms ahead and
            // runs what is due, while sleep lets real background threads progress. The deadline is
            // real time, so 30000 waits about 30 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static Object get(Object owner, String name) {
        try {
            Field field = field(owner, name);
            // A Class owner means a static field, read with a null receiver; any other owner means
            // that object's own field.
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // A wrong field name thus fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // Walks from the owner's class up its superclasses, so a private field declared in a
        // parent is found, and the nearest declaration wins when names repeat. Past Object the
        // last NoSuchFieldException is rethrown.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }
}

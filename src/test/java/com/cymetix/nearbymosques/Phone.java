/*
 * Static test helpers that stand in for the phone. setUp grants location permission, sets the last
 * GPS location and sets the active network through Robolectric shadows, so it must run before
 * launch, whose onCreate reads them. launch drives MainActivity through its lifecycle, waitFor
 * polls the paused main looper against a real-time deadline while background loads run, and screen
 * turns the attached list rows into text lines that tests compare.
 */
package com.cymetix.nearbymosques;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone for the start and the tests: location permission, a GPS fix, the network, and
 * the waiting for the list.
 */
final class Phone {

    /**
     * Only static helpers, so no instances are made.
     */
    private Phone() {
    }

    static void setUp(double latitude, double longitude, boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        // With the permission granted, MainActivity's onCreate skips the request and reads the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // MainActivity reads this through getLastKnownLocation for GPS_PROVIDER.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // A disconnected state makes the app show its no-connection message instead of requesting
        // data.
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    static MainActivity launch() {
        // setup runs create, start, resume and makes the activity visible, so the fragment and
        // list exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity launched at the centre of the stub data, with its list loaded. */
    static MainActivity launchAtCentre() {
        // The centre of the stub data, with seven places inside the default 5 km radius.
        setUp(24.7136, 46.6753, true);
        MainActivity activity = launch();
        assertTrue(waitForRows(activity));
        return activity;
    }

    /** Starts the activity that the given one asked for, as Android would. */
    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        // Takes the most recent intent the activity started and builds that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static boolean waitFor(BooleanSupplier condition, int seconds) {
        // A wall-clock deadline, e.g. 30 seconds gives 30000 ms; the long multiplier keeps large
        // second counts from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper by 100 ms and runs the tasks that fall due; loader
            // work runs on real threads, hence the sleep below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                // One more idle lets updates posted right after the condition turned true also
                // run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Returns false on timeout; callers assert on the result.
        return false;
    }

    static boolean waitForRows(android.app.Activity activity) {
        // True once the list has at least one child view attached.
        return waitFor(() -> list(activity).getChildCount() > 0, 30);
    }

    static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** The rows on the screen, each as its text: title | address | district | latitude | longitude | heart. */
    static List<String> screen(android.app.Activity activity) {
        List<String> lines = new ArrayList<>();
        RecyclerView list = list(activity);
        // Only attached children are read, so rows scrolled off the screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Ad rows are recognised by their root view type, matching the native_ad_row layout.
            if (row instanceof NativeAdView) {
                lines.add("Ad: " + text(row, R.id.ad_headline));
            } else {
                lines.add(String.join(" | ", text(row, R.id.title), text(row, R.id.address1),
                        text(row, R.id.district), text(row, R.id.latitude), text(row, R.id.longitude), heart(row)));
            }
        }
        // With no rows, the screen is the single line of the empty view's text.
        if (lines.isEmpty()) {
            lines.add(text(activity.findViewById(android.R.id.content), R.id.empty_view));
        }
        return lines;
    }

    static String text(View parent, int id) {
        // Expects a TextView with this id under the given view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** "favorite" for the filled heart, "not favorite" for the outline. */
    static String heart(View row) {
        ImageButton favorite = row.findViewById(R.id.favorite_btn);
        // Compares the resource id the drawable was created from with the filled heart.
        return shadowOf(favorite.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_white_24dp
                ? "favorite" : "not favorite";
    }
}

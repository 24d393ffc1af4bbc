package com.cymetix.nearbymosques;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on this machine (see README): plays the phone at -Dlatitude and -Dlongitude,
 * with a network unless -Dconnected=false, launches MainActivity, lets the list load and prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The default point is the one launchAtCentre uses, so a plain run shows the tests' list.
        Phone.setUp(Double.parseDouble(System.getProperty("latitude", "24.7136")),
                Double.parseDouble(System.getProperty("longitude", "46.6753")),
                Boolean.parseBoolean(System.getProperty("connected", "true")));
        MainActivity activity = Phone.launch();
        // The result is ignored: if no row appears within 30 seconds the empty view's text is
        // printed.
        Phone.waitForRows(activity);
        Phone.screen(activity).forEach(System.out::println);
    }
}

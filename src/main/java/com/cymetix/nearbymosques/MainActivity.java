/*
 * Launcher activity that asks for fine location permission and, once it is granted, stores the
 * last GPS location as text preferences before putting a NearbyPlacesFragment into
 * fragment_container. Without permission onCreate returns early, so no fragment exists and both
 * menu methods fall back to the default behaviour. A grant reported to onRequestPermissionsResult
 * recreates the activity, so onCreate runs again with the permission present. Once the fragment
 * exists, it builds and handles the whole options menu.
 */
package com.cymetix.nearbymosques;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Launcher screen: saves the phone's last known location and shows the nearby places list.
 */
public class MainActivity extends AppCompatActivity implements NearbyPlacesFragment.OnFragmentInteractionListener {

    /**
     * Request code matched in onRequestPermissionsResult to recognise this permission request's
     * answer.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    /**
     * Stays null while the permission is missing, because onCreate returns before creating it.
     */
    private NearbyPlacesFragment mNearbyPlacesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            // Leaving here means no location is saved and no list is shown until a grant recreates
            // the activity.
            return;
        }

        // The fragment reads these strings when its view is created, so they are saved first.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // With no GPS location, the preferences keep whatever latitude and longitude they already
        // held, or none.
        if (location != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Values are stored as strings, e.g. a latitude of 24.7136 becomes "24.7136"; apply
            // writes them asynchronously.
            preferences.edit()
                    .putString("latitude", String.valueOf(location.getLatitude()))
                    .putString("longitude", String.valueOf(location.getLongitude()))
                    .apply();
        }

        mNearbyPlacesFragment = NearbyPlacesFragment.newInstance("", "");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mNearbyPlacesFragment)
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result array can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Re-runs onCreate, which now finds the permission and saves the location.
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the fragment exists, the activity's own default menu handling is used.
        if (mNearbyPlacesFragment == null) {
            return super.onCreateOptionsMenu(menu);
        }
        return mNearbyPlacesFragment.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mNearbyPlacesFragment == null) {
            return super.onOptionsItemSelected(item);
        }
        return mNearbyPlacesFragment.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}

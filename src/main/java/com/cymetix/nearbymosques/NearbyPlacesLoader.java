package com.cymetix.nearbymosques;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads the nearby places of one request URL on a background thread.
 */
public class NearbyPlacesLoader extends AsyncTaskLoader<List<NPitem>> {

    private final String mUrl;

    public NearbyPlacesLoader(Context context, String url) {
        super(context);
        mUrl = url;
    }

    /**
     * Starts a fresh fetch every time the loader starts; no earlier result is kept here.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<NPitem> loadInBackground() {
        // May be null: the tests show null for refused, error or malformed requests.
        return QueryTools.fetchNearbyPlacesData(mUrl);
    }
}

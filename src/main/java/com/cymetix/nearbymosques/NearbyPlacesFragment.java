package com.cymetix.nearbymosques;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cymetix.nearbymosques.adapter.RecyclerAdapter;
import com.cymetix.nearbymosques.helper.AdsManager;
import com.cymetix.nearbymosques.helper.NativeAdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link NearbyPlacesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NearbyPlacesFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<NPitem>>,
        SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Full class name used as the log tag; every log call in this fragment shares it.
     */
    public static final String LOG_TAG = NearbyPlacesFragment.class.getName();
    // The fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //URL for nearby places data from the API address
    private static final String NEARBY_PLACES_URL = "https://apina.address.gov.sa/NationalAddress/v3.1/Address/poi-nearest";

    private static final String NEARBY_PLACES_GOOGLE_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private TextView mEmptyTxtView;

    private ProgressBar mProgressBar;
    //Swipe to refresh layout
    private SwipeRefreshLayout mySwipeRefreshLayout;

    //Loader ID
    private static final int NEARBY_PLACES_LOADER_ID = 1;
    private static final int NEARBY_PLACES_GOOGLE_LOADER_ID = 2;

    RecyclerView nearbyListView;
    private RecyclerAdapter recyclerAdapter;

    private Button nextBtn;

    /**
     * Counts finished ad requests, whether loaded or failed. Ads are mixed into the list once it
     * reaches AD_COUNT, here in the ad callbacks or in onLoadFinished.
     */
    int count = 0;
    double latitude = 0;
    double longitude = 0;
    /**
     * Holds only the ads that loaded, so it can have fewer than AD_COUNT entries when some
     * requests fail.
     */
    private List<NativeAd> mNativeAds;
    /**
     * Number of native ads requested; count is compared against it to tell when all requests are
     * done.
     */
    static final int AD_COUNT = 2;
    public NearbyPlacesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NearbyPlacesFragment.
     */
    public static NearbyPlacesFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle, not a constructor, so the framework can rebuild the fragment
        // with the no-arg constructor and keep them.
        NearbyPlacesFragment fragment = new NearbyPlacesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was made with the bare constructor, so both
        // params stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.i(LOG_TAG,"TEST MSG: Nearby Places fragment onCreate() called");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_nearby_places, container, false);

        AdsManager adsManager = new AdsManager(getContext());

        //Recycler adapter to load data from the list into the RecyclerView
        nearbyListView = rootView.findViewById(R.id.list);

        // The adapter is created before any loader starts, because onLoadFinished and
        // onSharedPreferenceChanged use it straight away.
        recyclerAdapter = new RecyclerAdapter(getContext());
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        nearbyListView.setLayoutManager(mLinearLayoutManager);

        nearbyListView.setAdapter(recyclerAdapter);

        SharedPreferences nextPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Coordinates are stored as strings, and "0" is used when none are saved. A stored value
        // that is not a number makes Double.parseDouble throw here.
        String lati = nextPrefs.getString("latitude", "0");
        latitude = Double.parseDouble(lati);
        String longi = nextPrefs.getString("longitude", "0");
        longitude = Double.parseDouble(longi);

        //Empty state view
        mEmptyTxtView = rootView.findViewById(R.id.empty_view);

        mProgressBar = rootView.findViewById(R.id.loading_bar);
        //Create instance of loaderManager and initLoader
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, no loader is started and the empty view shows the no-connection
        // message.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            // Get a reference to the LoaderManager, in order to interact with loaders.
            LoaderManager loaderMan = LoaderManager.getInstance(this);


            //Initialize the Loader with id '1' and pass in null
            Log.i(LOG_TAG, "TEST: Calling initLoader() ...");
            loaderMan.initLoader(NEARBY_PLACES_LOADER_ID, null, this);
        }

        else {
            mProgressBar.setVisibility(View.GONE);

            mEmptyTxtView.setText(R.string.no_internet_connection);
        }

        nextBtn = rootView.findViewById(R.id.nextBtn);

        //Set up swipe to refresh layout to refresh and reload data if the screen refreshed.
        mySwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // A swipe runs onRefresh below, which restarts the loader, so each swipe makes a new request.
        mySwipeRefreshLayout.setOnRefreshListener(this);

        //get the value of the total search results and page NO
        SharedPreferences nextBtnPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        //get the page number saved in SharedPreferences
        String pageNo = nextBtnPrefs.getString(getString(R.string.settings_page_no_key),
                getString(R.string.settings_page_no_default));

        //get the total search results saved in SharedPreferences
        String totalSearchResultsNumber = nextBtnPrefs.getString("totalSearchResultsNumber","10");

        int finalTotalPage;
        // The Google path stores a page token instead of a count, so a value that is not all
        // digits means Google results. Then the button asks Google for more instead of moving
        // through pages.
        if (!totalSearchResultsNumber.isEmpty() && totalSearchResultsNumber.matches("\\d+")) {
            //Convert value to integer and apply pagination
            int totalSearchResults = Integer.parseInt(totalSearchResultsNumber);
            // At 10 results per page, rounded up. For example, 35 results give totalPage 4,
            // and 9 give 1.
            int totalPage = (totalSearchResults + 9) / 10;


            Log.i("BeforeOnClick", totalSearchResultsNumber + " is > " + 10 + " And " + pageNo + " is != " + totalPage);

            //Show the next button only while more pages remain
            if (totalSearchResults > 10 && Integer.parseInt(pageNo) != totalPage) {
                nextBtn.setVisibility(View.VISIBLE);
            }
            else {
                nextBtn.setVisibility(View.GONE);
                nextBtnPrefs.edit().putString(getContext().getString(R.string.settings_page_no_key), String.valueOf(1)).apply();
            }
            // Copied into an effectively final local so the click listener below can read it.
            finalTotalPage = totalPage;
        }
        else {
            // When the count is not numeric the button stays visible and finalTotalPage is 0,
            // which is only used when the count is numeric.
            nextBtn.setVisibility(View.VISIBLE);
            finalTotalPage = 0;
        }

        // This fragment is registered as a preference listener here, after the last page's reset
        // of the page number, so a change to language, radius or page number restarts the national
        // address loader while that reset leaves the page on screen.
        nextPrefs.registerOnSharedPreferenceChangeListener(this);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!totalSearchResultsNumber.isEmpty() && totalSearchResultsNumber.matches("\\d+")) {
                    // pageNo and the total were read when the view was created, so a click
                    // compares against values that may be out of date.
                    if (Integer.parseInt(pageNo) != finalTotalPage) {
                        Log.i("onClick", pageNo + " is != " + finalTotalPage);

                        int pageValue = Integer.parseInt(pageNo);
                        pageValue += 1;

                        // Saving the new page number fires onSharedPreferenceChanged, which
                        // restarts the loader. MainActivity is then started again.
                        nextBtnPrefs.edit().putString(getContext().getString(R.string.settings_page_no_key), String.valueOf(pageValue)).apply();
                        Intent mainIntent = new Intent(getContext(), MainActivity.class);
                        startActivity(mainIntent);
                    } else {
                        nextBtn.setVisibility(View.GONE);
                        nextBtnPrefs.edit().putString(getContext().getString(R.string.settings_page_no_key), String.valueOf(1)).apply();
                    }
                }
                else {
                    restartLoader(NEARBY_PLACES_GOOGLE_LOADER_ID);
                }
            }
        });

        mNativeAds = new ArrayList<>();

        //Load ads
        String MY_AD_UNIT_ID;
        // A debuggable build uses a separate ad unit ID from a release build.
        if (isDebuggable()) {
            MY_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
        } else {
            MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        }
        // Each request reports back once, through either callback, and both callbacks increase
        // count. The mixing step runs only on the request that brings count to AD_COUNT.
        adsManager.createNativeAds(AD_COUNT, MY_AD_UNIT_ID, new NativeAdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Handle the failure by logging, altering the UI, and so on.
                count++;
                // If every request fails, no ads are set, but MixData still runs so the list is
                // shown.
                if (count == AD_COUNT) {
                    recyclerAdapter.MixData();
                }
            }

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Keep the ad and mix the ads into the list once all requests finished
                count++;
                mNativeAds.add(nativeAd);
                // setAds must run before MixData so the loaded ads are included.
                if (count == AD_COUNT) {
                    recyclerAdapter.setAds(mNativeAds);
                    recyclerAdapter.MixData();
                }
            }
        });


        return rootView;
    }


    /**
     * Only NEARBY_PLACES_LOADER_ID picks the national address loader. Any other value restarts the Google loader.
     */
    public void restartLoader(int loaderID) {
        LoaderManager loaderMan = LoaderManager.getInstance(this);

        if (loaderID == NEARBY_PLACES_LOADER_ID) {
            Log.i(LOG_TAG, "Saudi National address API: Calling initLoader() ...");
            loaderMan.restartLoader(NEARBY_PLACES_LOADER_ID, null, this);
        } else {
            Log.i(LOG_TAG, "GOOGLE API: Calling restartLoader() ...");
            loaderMan.restartLoader(NEARBY_PLACES_GOOGLE_LOADER_ID, null, this);
        }
    }
    /**
     * Other keys are ignored, including the saved coordinates and the result count, so they do not
     * reload the list.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //Make sure the fragment is currently added to its activity
        if (isAdded()) {
            //Check key change
            if (key.equals(getString(R.string.settings_language_key))
                    || key.equals(getString(R.string.settings_radius_key))
                    || key.equals(getString(R.string.settings_page_no_key))) {

                //Clear the existing RecyclerView Data
                recyclerAdapter.clear();

                //Hide empty_view and display loading indicator
                mEmptyTxtView.setVisibility(View.GONE);
                // The empty view is hidden while loading and stays hidden until onLoadFinished
                // hides it again or leaves it.
                mProgressBar.setVisibility(View.VISIBLE);

                LoaderManager loaderMan = LoaderManager.getInstance(this);

                //Restart the loader with id '1' and pass in null
                loaderMan.restartLoader(NEARBY_PLACES_LOADER_ID, null, this);
            }
        }
    }
    /**
     * Loader Callbacks
     */

    @NonNull
    @Override
    public Loader<List<NPitem>> onCreateLoader(int id, @Nullable Bundle args) {
        Log.i(LOG_TAG, "TEST: onCreateLoader() called ...");

        //SharedPreferences to retrieve the saved user preferences.
        SharedPreferences npSettingsMain = PreferenceManager.getDefaultSharedPreferences(getContext());

        //In case key was not found in settings use the default language and search radius.
        //Get the selected language from shared preferences.
        String languageSelection = npSettingsMain.getString(
                getString(R.string.settings_language_key),
                getString(R.string.settings_language_default));

        String radiusSelection = npSettingsMain.getString(
                getString(R.string.settings_radius_key),
                getString(R.string.settings_radius_default));

        // The page number is passed straight to the national address API. The Google query below
        // does not use it.
        String pageNo = npSettingsMain.getString(
                getString(R.string.settings_page_no_key),
                getString(R.string.settings_page_no_default));

        // On Google results this is the next page token that their rows saved.
        String totalSearchResultsNumber = npSettingsMain.getString("totalSearchResultsNumber","10");

        // Any ID other than NEARBY_PLACES_LOADER_ID builds the Google request.
        if (id == NEARBY_PLACES_LOADER_ID  ) {
            Uri baseUri = Uri.parse(NEARBY_PLACES_URL);

            Uri.Builder uriBuilder = baseUri.buildUpon();

            // latitude and longitude are the values read in onCreateView; a later change to them
            // is not picked up until the view is created again.
            uriBuilder.appendQueryParameter("lat", String.valueOf(latitude));

            uriBuilder.appendQueryParameter("long", String.valueOf(longitude));

            uriBuilder.appendQueryParameter("language", languageSelection);
            uriBuilder.appendQueryParameter("format", "json");
            uriBuilder.appendQueryParameter("encode", "utf8");
            uriBuilder.appendQueryParameter("page", pageNo); //Pagination
            uriBuilder.appendQueryParameter("radius", radiusSelection);

            // Logged before the API key is added
            Log.e(LOG_TAG, uriBuilder.toString());

            // The key is added after the log line so it never appears in the logged URL.
            uriBuilder.appendQueryParameter("api_key", getString(R.string.national_address_key));

            return new NearbyPlacesLoader(getContext(), uriBuilder.toString());
        }
        else {
            Uri baseUri = Uri.parse(NEARBY_PLACES_GOOGLE_URL);

            Uri.Builder uriBuilder = baseUri.buildUpon();

            uriBuilder.appendQueryParameter("location", latitude + "," + longitude);
            uriBuilder.appendQueryParameter("rankby", "distance");
            // Only places matching this Arabic keyword are returned, ranked by distance. Google
            // rejects rankby=distance together with a radius, so no radius is sent.
            uriBuilder.appendQueryParameter("keyword", "مسجد");
            // While Google results are shown, Next asks for the page after them. "Google" means
            // there is no further page, and an empty list is a first request.
            if (recyclerAdapter.getCount() > 0 && !totalSearchResultsNumber.matches("\\d+")
                    && !totalSearchResultsNumber.equals("Google")) {
                uriBuilder.appendQueryParameter("pagetoken", totalSearchResultsNumber);
            }

            // Logged before the API key is added
            Log.e(LOG_TAG, uriBuilder.toString());

            // As above, the key is added after logging so it stays out of the log.
            uriBuilder.appendQueryParameter("key", getString(R.string.google_maps_key));

            return new NearbyPlacesLoader(getContext(), uriBuilder.toString());
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<NPitem>> loader, List<NPitem> data) {
        // Hide loading indicator because data loaded
        mProgressBar.setVisibility(View.GONE);

        // Set empty state text to display "No nearbyPlaces found."
        mEmptyTxtView.setText(R.string.no_nearbyPlaces);
        Log.i(LOG_TAG, "TEST: onLoadFinished() called ...");
        // The adapter is cleared first, so a result replaces the old list instead of being added
        // to it.
        recyclerAdapter.clear();

        // If there is a valid list of {@link NPitem}s,
        // then add them to the adapter's data set
        if (data != null && !data.isEmpty()) {

            recyclerAdapter.setData(data);

            // If all ad requests finished before the data arrived, mixing happens here. Otherwise
            // the last ad callback does it.
            if (count == AD_COUNT) {
                recyclerAdapter.MixData();
                Log.i(LOG_TAG, "Call MixData()");
            }

            Log.i(LOG_TAG, "Data count: " + recyclerAdapter.getCount());
            Log.i(LOG_TAG, "Data list: " + recyclerAdapter.getData());
            mEmptyTxtView.setVisibility(View.GONE);

        } else if (loader.getId() == NEARBY_PLACES_LOADER_ID) {
            // No results from the national address API, fall back to the Google API.
            LoaderManager loaderMan = LoaderManager.getInstance(this);

            Log.i(LOG_TAG, "GOOGLE API: Calling restartLoader() ...");
            // Both a null result and an empty one switch to the Google loader. If Google also
            // returns nothing, the empty view stays with its no nearby places text.
            loaderMan.restartLoader(NEARBY_PLACES_GOOGLE_LOADER_ID, null, this);
        }

        // This indicates that the refreshing state has finished.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<NPitem>> loader) {
        Log.i(LOG_TAG, "TEST: onLoaderReset() called ...");
        //Loader reset, clear the data
        recyclerAdapter.clear();
    }

    // OPTION MENU METHODS
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings changes reach this fragment through onSharedPreferenceChanged.
            Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        }

        //Start refresh action bar.
        if (id == R.id.menu_refresh) {
            Log.i(LOG_TAG, "Refresh menu item selected");
            // Show the indeterminate progress bar
            mySwipeRefreshLayout.setRefreshing(true);

            // This runs the same path as a swipe, so it also makes a new request.
            onRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Any other host crashes when the fragment
        // is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener registered in onCreateView goes with the views that it updates.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is cleared so the detached activity is not kept alive.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");

        // Get a reference to the LoaderManager, in order to interact with loaders.
        LoaderManager loaderMan = LoaderManager.getInstance(getActivity());
        Log.i(LOG_TAG, "TEST: Calling restartLoader() ...");
        loaderMan.restartLoader(NEARBY_PLACES_LOADER_ID, null, this);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * True when the app is built with the debuggable flag. Ad unit selection depends on it.
     */
    public boolean isDebuggable() {
        return (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
}

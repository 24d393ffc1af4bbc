package com.cymetix.nearbymosques;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Return the NPitem object data by parsing JSON data from params url.
 */
public final class QueryTools {
    /**
     * Tag for the log messages
     */
    private static final String LOG_TAG = QueryTools.class.getSimpleName();
    // Extracted JSON response tag
    public static final String RESPONSE = "totalSearchResults";

    /**
     * Only HTTP 200 bodies are read. Any other code gives an empty response.
     */
    private static final int SUCCESS_CODE = 200;
    //Private constructor, only static methods are used
    private QueryTools() {
    }

    /**
     * Query the nearby places API and return a list of {@link NPitem} objects.
     */
    public static List<NPitem> fetchNearbyPlacesData(String requestUrl) {
        Log.i(LOG_TAG, "TEST: fetchNearbyPlacesData() called ...");
        try {
            // Every fetch waits 2 seconds before the request. This runs on the loader's background
            // thread, not the UI thread.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //Create URL object
        URL url = createURL(requestUrl);
        String jsonResponse = null;
        try {
            jsonResponse = makeHttpRequest(url);
            // When makeHttpRequest throws, jsonResponse is still null, and Log.e with a null
            // message can throw here.
            Log.e(LOG_TAG, jsonResponse);

        } catch (IOException e) {
            Log.e(LOG_TAG, "Problem making the HTTP request.", e);
        }
        // A URL containing "google" selects the Google parser. The host is part of that text, and a
        // URL that createURL could not read gives an empty response, so null from either parser.
        if(requestUrl.contains("google"))
            return extractResultsFromJsonGoogleMapAPI(jsonResponse);

        else
            return extractResultsFromJson(jsonResponse);
    }

    private static URL createURL(String stringUrl) {
        URL url = null;
        try {
            url = new URL(stringUrl);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Problem generating the URL ", e);
        }
        return url;
    }

    /**
     * Returns an empty string, never null, for a null URL, a status other than 200, or an IO
     * error, which the parsers treat as no result.
     */
    private static String makeHttpRequest(URL url) throws IOException {
        String jsonResponse = "";
        //if url is null then return early
        if (url == null) {
            return jsonResponse;
        }
        //Initialize inputStream and urlConnection
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            // Read timeout of 10 seconds, connect timeout of 15 seconds.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            //If the request was successful (response code 200)
            //then read the input stream and parse the response.
            if (urlConnection.getResponseCode() == SUCCESS_CODE) {
                inputStream = urlConnection.getInputStream();
                jsonResponse = readFromStream(inputStream);

            } else {
                Log.e(LOG_TAG, "Error response code: " + urlConnection.getResponseCode());
            }
        } catch (IOException ie) {
            Log.e(LOG_TAG, "Problem retrieving the nearby places JSON results.", ie);

        } finally {
            //close urlConnection and inputStream
            if (urlConnection != null) {
                // The connection is disconnected before the stream is closed, and close() can
                // still throw IOException to the caller.
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                //function must handle java.io.IOException here
                inputStream.close();

            }
        }
        return jsonResponse;
    }

    /**
     * Convert the {@link InputStream} into a String which contains the
     * whole JSON response from the server.
     */
    private static String readFromStream(InputStream inputStream) throws IOException {
        // Lines are joined without their line breaks. This is fine for JSON, but would merge lines
        // in other text.
        StringBuilder output = new StringBuilder();
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream,
                    StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = reader.readLine();
            while (line != null) {
                output.append(line);
                line = reader.readLine();
            }
        }
        return output.toString();
    }


    /**
     * Return a list of nearbyPlaces objects that has been built up from parsing a JSON response.
     */
    private static List<NPitem> extractResultsFromJson(String jsonResponse) {
        // If the JSON String is empty or null, then return early
        if (TextUtils.isEmpty(jsonResponse)) {
            // null means no response was received. The fragment treats it like an empty list and
            // falls back to Google.
            return null;
        }
        // Create an empty ArrayList that we can start adding places to
        List<NPitem> nearbyPlacesList = new ArrayList<>();

        // Try to parse the jsonResponse. If there's a problem with the way the JSON is formatted,
        // a JSONException exception will be thrown.  Catch the exception so the app doesn't crash, and print the error message to the logs.

        try {
            // Create a JSONObject from the jsonResponse string
            JSONObject jsonRootObject = new JSONObject(jsonResponse);

            // A 403 status is matched only when it is stored as an integer. A string "403" is not
            // caught.
            if (jsonRootObject.has("statusCode") && jsonRootObject.get("statusCode").equals(403)) {
                /*The request was forbidden.
                 * So immediately return null.*/
                return null;
            }
            // The total count is copied into every item, and the fragment later saves it as
            // "totalSearchResultsNumber".
            String totalSearchResults = jsonRootObject.getString("totalSearchResults");
            // Extract the JSONArray associated with the key called "Addresses",
            // which represents a list of addresses (or places).
            JSONArray addressArray = jsonRootObject.getJSONArray("Addresses");

            // For each nearbyPlace in the addressArray, create an {@link NPitem} object
            for (int i = 0; i < addressArray.length(); i++) {
                // Get a single nearbyPlace at position i within the list of Addresses.
                JSONObject currentNPlace = addressArray.getJSONObject(i);

                // Keep only places whose title marks them as a mosque
                if (currentNPlace.getString("Title").contains("مسجد") ||
                        currentNPlace.getString("Title").contains("mosque") ||
                        currentNPlace.getString("Title").contains("Mosque") ||
                        currentNPlace.getString("Title_L2").contains("مسجد") ||
                        currentNPlace.getString("Title_L2").contains("mosque") ||
                        currentNPlace.getString("Title_L2").contains("Mosque")
                ) {
                    //Extract the value for the key called "Title"
                    String title = currentNPlace.getString("Title");

                    /*if the 'title' is empty then fall back to Title_L2, then to a default title */
                    if (title.isEmpty()) {
                        // This fallback only happens when Title is empty, which means the mosque
                        // match came from Title_L2.
                        title = currentNPlace.getString("Title_L2");
                        if (title.isEmpty()) {
                            title = "مسجد Mosque";
                        }
                    }
                    // A missing field throws JSONException. The loop then stops and returns the
                    // places collected so far, not an empty list.
                    String addr = currentNPlace.getString("Address1");
                    String district = currentNPlace.getString("District");
                    String latitude = currentNPlace.getString("Latitude");
                    String longitude = currentNPlace.getString("Longitude");

                    /*Create a new NPitem object
                     *from the title, addr, district, latitude and longitude
                     * Arguments*/
                    NPitem nearbyPlace = new NPitem(title, addr, district,
                            Double.parseDouble(latitude), Double.parseDouble(longitude), totalSearchResults);
                    // Add the new {@link NPitem} to the list of places.
                    nearbyPlacesList.add(nearbyPlace);
                }
            }

        } catch (JSONException e) {
            /*
             * If an error is thrown when executing any of the above statements in the "try" block,
             * catch the exception here, so the app doesn't crash. Print a log message
             * with the message from the exception.
             */
            Log.e(LOG_TAG, "Problem parsing the nearby place JSON results", e);
        }
        // Return the list of places
        return nearbyPlacesList;

    }

    /**
     * Same contract as extractResultsFromJson: null when there is no response or the status is not
     * OK, otherwise the items parsed before any error.
     */
    private static List<NPitem> extractResultsFromJsonGoogleMapAPI(String jsonResponse) {
        // If the JSON String is empty or null, then return early
        if (TextUtils.isEmpty(jsonResponse)) {
            return null;
        }
        // Create an empty ArrayList that we can start adding places to
        List<NPitem> nearbyPlacesList = new ArrayList<>();

        // Try to parse the jsonResponse. If there's a problem with the way the JSON is formatted,
        // a JSONException exception will be thrown.  Catch the exception so the app doesn't crash, and print the error message to the logs.

        try {
            // Create a JSONObject from the jsonResponse string
            JSONObject jsonRootObject = new JSONObject(jsonResponse);

            //{
            //   "html_attributions" : [],
            //   "next_page_token" : "...",
            //   "results" : []
            // }
            if (!jsonRootObject.get("status").equals("OK")) {
                /*The status is not OK.
                 * So immediately return null.*/
                return null;
            }
            // When there is no next page token, items carry "Google". This is not all digits, so
            // the fragment treats it as a Google result.
            String nextPageToken ="Google";
            if(jsonRootObject.has("next_page_token"))
                nextPageToken = jsonRootObject.getString("next_page_token");

            // Extract the JSONArray associated with the key called "results",
            // which represents a list of places.
            JSONArray placesArray = jsonRootObject.getJSONArray("results");

            // For each place in the placesArray, create an {@link NPitem} object
            for (int i = 0; i < placesArray.length(); i++) {
                //     "geometry" : {
                //         "location" : {
                //            "lat" : 24.7251666,
                //            "lng" : 46.6645809
                //         },
                //         "viewport" : { ... }
                //      },
                // Get a single place at position i within the list of results.
                JSONObject currentPlace = placesArray.getJSONObject(i);

                JSONObject geometry = currentPlace.getJSONObject("geometry");

                JSONObject location = geometry.getJSONObject("location");

                // Numeric lat and lng are read as strings and parsed back to double below.
                String latitude = location.getString("lat");
                String longitude = location.getString("lng");

                //Extract the value for the key called "name"
                String title = currentPlace.getString("name");
                String addr = currentPlace.getString("vicinity");
                // Google has no district field, so vicinity fills both the address and the
                // district.
                String district = currentPlace.getString("vicinity");

                /*Create a new NPitem object
                 *from the title, addr, district, latitude and longitude
                 * Arguments*/
                NPitem nearbyPlace = new NPitem(title, addr, district,
                            Double.parseDouble(latitude), Double.parseDouble(longitude), nextPageToken);
                    // Add the new {@link NPitem} to the list of places.
                    nearbyPlacesList.add(nearbyPlace);

            }

        } catch (JSONException e) {
            /*
             * If an error is thrown when executing any of the above statements in the "try" block,
             * catch the exception here, so the app doesn't crash. Print a log message
             * with the message from the exception.
             */
            Log.e(LOG_TAG, "Problem parsing the nearby place JSON results", e);
        }
        // Return the list of places
        return nearbyPlacesList;

    }
}

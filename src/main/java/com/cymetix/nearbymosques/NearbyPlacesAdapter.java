package com.cymetix.nearbymosques;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

public class NearbyPlacesAdapter extends ArrayAdapter<NPitem> {

    public NearbyPlacesAdapter(Context context, List<NPitem> nearbyMosques) {
        // Layout resource 0 is passed because getView inflates nearby_list_item itself and never
        // relies on ArrayAdapter's default view.
        super(context, 0, nearbyMosques);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentNearbyMosquesItem = convertView;
        // Recycled rows are reused as they are, so every field and listener below must be set
        // again on each call, or old values from another item would stay visible.
        if (currentNearbyMosquesItem == null) {
            currentNearbyMosquesItem = LayoutInflater.from(getContext()).inflate(R.layout.nearby_list_item, parent, false);
        }
        // Fetch the nearby mosques item to display.
        final NPitem currentNearbyPlaces = getItem(position);
        TextView titleView = currentNearbyMosquesItem.findViewById(R.id.title);
        final String currentTitle = currentNearbyPlaces.getTitle();
        titleView.setText(currentTitle);
        TextView address1View = currentNearbyMosquesItem.findViewById(R.id.address1);
        final String currentAddress1 = currentNearbyPlaces.getAddress1();
        address1View.setText(currentAddress1);
        TextView latitudeView = currentNearbyMosquesItem.findViewById(R.id.latitude);
        final Double currentLatitude = currentNearbyPlaces.getLatitude();
        // String.valueOf on a null Double gives the text "null" rather than throwing.
        latitudeView.setText(String.valueOf(currentLatitude));
        TextView longitudeView = currentNearbyMosquesItem.findViewById(R.id.longitude);
        final Double currentLongitude = currentNearbyPlaces.getLongitude();
        longitudeView.setText(String.valueOf(currentLongitude));
        TextView districtView = currentNearbyMosquesItem.findViewById(R.id.district);
        final String currentDistrict = currentNearbyPlaces.getDistrict();
        districtView.setText(currentDistrict);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String totalSearchResultsNumber = currentNearbyPlaces.getTotalSearchResultsNumber();
        // Every row that gets bound overwrites this single preference, so the stored value is
        // whichever item was rendered last.
        preferences.edit().putString("totalSearchResultsNumber", String.valueOf(totalSearchResultsNumber)).apply();
        final LinearLayout container = currentNearbyMosquesItem.findViewById(R.id.container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetch the longitude and latitude from the current nearby mosque item
                final Double latitude = currentNearbyPlaces.getLatitude();
                final Double longitude = currentNearbyPlaces.getLongitude();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/maps/dir//" + latitude + "," + longitude));
                getContext().startActivity(intent);
            }
        });
        final ImageButton favoriteBtn = currentNearbyMosquesItem.findViewById(R.id.favorite_btn);
        int color = getContext().getResources().getColor(R.color.section6);
        favoriteBtn.setColorFilter(color);

        // Favorites are matched only by the latitude's string form, so two places with the same
        // latitude share one favorite state.
        if (Exists(String.valueOf(currentLatitude))){
            favoriteBtn.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            favoriteBtn.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
        favoriteBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // This uses the same String.valueOf form as the stored lookup key, so lookup,
                // insert and delete all compare equal text.
                final String currentLatitudeStr = String.valueOf(currentNearbyPlaces.getLatitude());

                if (!Exists(currentLatitudeStr)){
                    DbHelper dbHelper = new DbHelper(getContext());
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    favoriteBtn.setImageResource(R.drawable.ic_favorite_white_24dp);
                    ContentValues values = new ContentValues();
                    values.put("title", currentTitle);
                    values.put("address1", currentAddress1);
                    values.put("district", currentDistrict);
                    // The latitude is stored as a Double here, while Exists and deleteFavorite
                    // query with its string form. A match depends on SQLite comparing the stored
                    // value against that text.
                    values.put("latitude", currentLatitude);
                    values.put("longitude", currentLongitude);
                    values.put("TotalSearchResultsNumber", totalSearchResultsNumber);
                    db.insert("Favorite", null, values);
                    // Both the database and the helper are opened and closed on every click, so no
                    // connection outlives this handler.
                    db.close();
                    dbHelper.close();
                    Toast.makeText(getContext(), "Current favorite item saved", Toast.LENGTH_LONG).show();
                } else {
                    // Show confirmation dialog and delete current favorite item row from the DB.
                    if (showDeleteConfirmationDialog(String.valueOf(currentLatitude))) {
                        favoriteBtn.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                    } else {
                        favoriteBtn.setImageResource(R.drawable.ic_favorite_white_24dp);
                    }
                }
            }
        });
        // An empty district returns before the color is set.
        if(currentDistrict.isEmpty()){
            return currentNearbyMosquesItem;
        }
        // District TextView background is a shape drawable so cast it to GradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) districtView.getBackground();
        // Get the appropriate background color based on the current nearby mosques item district
        int districtColor = getSectionColor(currentNearbyPlaces.getDistrict());
        gradientDrawable.setColor(districtColor);
        // Return the whole list item layout so that it can be shown in the ListView
        return currentNearbyMosquesItem;
    }

    //Check if the current mosque item exists in the DB
    private boolean Exists(String currentLatitudeStr){
        final DbHelper dbHelper = new DbHelper(getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columnsToReturn = {"latitude"};
        String selection = "latitude =?";
        String[] selectionArg = {currentLatitudeStr};
        String limit = "1";
        Cursor query = db.query("Favorite", columnsToReturn, selection, selectionArg, null, null, null, limit);
        boolean exists = (query.getCount() > 0);
        query.close();
        db.close();
        dbHelper.close();
        return exists;
    }

    // Show confirmation dialog to delete the current favorite item
    private boolean showDeleteConfirmationDialog(String locID){
        // The result is held in a one-element array so the dialog's anonymous listeners can write
        // to it.
        boolean [] rowDeleted = {false};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Delete this favorite item?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rowDeleted[0] = deleteFavorite(locID);
                // Redraw the rows so the heart shows the deleted state from the database.
                notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                rowDeleted[0] = false;
                // Redrawing the rows resets each heart icon from the database, whatever icon the
                // click handler last set.
                notifyDataSetChanged();
            }
        });
        AlertDialog deleteConfirmationDialog = builder.create();
        deleteConfirmationDialog.show();
        // show() does not block, so this returns whatever rowDeleted holds when the dialog first
        // appears; each button redraws the rows once it is answered.
        return rowDeleted[0];
    }

    //Delete current location row from DB
    private boolean deleteFavorite (String locID){
        boolean rowDelete = false;
        DbHelper dbHelper = new DbHelper(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Specify arguments in placeholder order.
        String[] selectionArgs = { locID };
        // Issue SQL statement.
        db.delete("Favorite", "latitude =?", selectionArgs);
        // The table is queried again after the delete to confirm the rows are gone, rather than
        // trusting the delete call alone.
        Cursor cursor = db.query("Favorite", null, "latitude =?", selectionArgs, null, null, null);
        int itemDeleted = cursor.getCount();
        if(itemDeleted > 0){
            Toast.makeText(getContext(), "Error with deleting the current favorite item", Toast.LENGTH_SHORT).show();
            Log.e("Delete failed ", "Number of deleted row after deletion: " + itemDeleted);
        } else {
            Toast.makeText(getContext(), "Current favorite item deleted", Toast.LENGTH_SHORT).show();
            // Success is also logged at error level, under its own tag.
            Log.e("Delete success ", "Number of deleted row after deletion: " + itemDeleted);
            rowDelete = true;
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return rowDelete;
    }
    //A helper method to return the color for circle view background
    private int getSectionColor(String district){
        String first;
        int distFirstCharColor;
        int mColorResourceId;
        // The fourth character of the district name selects the color; a shorter name has none
        // and takes the default below.
        first = district.length() > 3 ? String.valueOf(district.charAt(3)) : "";
        // A one-character String's hashCode equals that character's code, so the case labels below
        // are characters. Upper case, lower case and other scripts are grouped into the same
        // color.
        distFirstCharColor = first.hashCode();

        switch (distFirstCharColor) {
            case 'A':
            case 'a':
            case 'أ':
            case 'ا':
                mColorResourceId = R.color.section1;
                break;
            case 'N':
            case 'n':
            case 'ن':
                mColorResourceId = R.color.section3;
                break;
            case 'O':
            case 'o':
            case 'ع':
                mColorResourceId = R.color.section2;
                break;
            case '-':
            case 'M':
            case 'm':
            case 'م':
                mColorResourceId = R.color.section4;
                break;
            case 'F':
            case 'f':
            case 'ف':
                mColorResourceId = R.color.section6;
                break;
            case ' ':
            case 'S':
            case 's':
            case 'س':
                mColorResourceId = R.color.section5;
                break;
            // Any character not listed falls back to section7.
            default:
                mColorResourceId = R.color.section7;
                break;
        }
        return ContextCompat.getColor(getContext(), mColorResourceId);
    }
}

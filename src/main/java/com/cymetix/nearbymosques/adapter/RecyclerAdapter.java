/*
 * Keeps places and native ads in separate lists and, when MixData runs, interleaves them into the
 * displayed row list with one ad after each fifth place while ads remain. setData and setAds only
 * fill the source lists; the screen changes only when MixData notifies. Place rows are inflated
 * here, but their views are filled by a NearbyPlacesAdapter built on the same place list, and that
 * adapter's change notifications are forwarded as this adapter's own.
 */
package com.cymetix.nearbymosques.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetix.nearbymosques.NPitem;
import com.cymetix.nearbymosques.NearbyPlacesAdapter;
import com.cymetix.nearbymosques.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the nearby places list: the places, with a native ad after every fifth place. Place rows
 * are bound by {@link NearbyPlacesAdapter}.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int PLACE_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;
    /**
     * Example: 12 places and 1 ad give 13 rows, five places, the ad, then seven places; at the
     * tenth place no ad is left.
     */
    private static final int PLACES_PER_AD = 5;

    private final Context mContext;
    /**
     * The same list object is handed to the NearbyPlacesAdapter in the constructor.
     */
    private final List<NPitem> mPlaces = new ArrayList<>();
    private final List<NativeAd> mAds = new ArrayList<>();
    /** The rows shown: places and ads, built by MixData. */
    private final List<Object> mRows = new ArrayList<>();
    private final NearbyPlacesAdapter mPlacesAdapter;

    public RecyclerAdapter(Context context) {
        mContext = context;
        mPlacesAdapter = new NearbyPlacesAdapter(context, mPlaces);
        // The places adapter redraws its rows (favourite state) through notifyDataSetChanged.
        mPlacesAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Does not notify the view; MixData must be called afterwards to rebuild and show the rows.
     */
    public void setData(List<NPitem> data) {
        mPlaces.clear();
        mPlaces.addAll(data);
    }

    public void setAds(List<NativeAd> ads) {
        mAds.clear();
        mAds.addAll(ads);
    }

    public void MixData() {
        mRows.clear();
        int adIndex = 0;
        for (int i = 0; i < mPlaces.size(); i++) {
            mRows.add(mPlaces.get(i));
            // (i + 1) counts places from one, so the ad follows places 5, 10, 15 and so on;
            // adIndex stops when ads run out, and unused ads are not shown.
            if ((i + 1) % PLACES_PER_AD == 0 && adIndex < mAds.size()) {
                mRows.add(mAds.get(adIndex++));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The ads list is kept, so the next MixData places the same ads again unless setAds replaces
     * them.
     */
    public void clear() {
        mPlaces.clear();
        mRows.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts places only; ad rows are not included.
     */
    public int getCount() {
        return mPlaces.size();
    }

    public List<NPitem> getData() {
        return mPlaces;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the class of the row object, so any row that is not a NativeAd is
        // bound as a place.
        return mRows.get(position) instanceof NativeAd ? AD_VIEW_TYPE : PLACE_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == AD_VIEW_TYPE ? R.layout.native_ad_row : R.layout.nearby_list_item;
        View row = LayoutInflater.from(mContext).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = mRows.get(position);
        if (row instanceof NativeAd) {
            NativeAdView adView = (NativeAdView) holder.itemView;
            TextView headlineView = adView.findViewById(R.id.ad_headline);
            // The headline is filled and registered with the ad view before setNativeAd attaches
            // the ad.
            headlineView.setText(((NativeAd) row).getHeadline());
            adView.setHeadlineView(headlineView);
            adView.setNativeAd((NativeAd) row);
        } else {
            // indexOf gives the first place equal to the row, and the place adapter fills the
            // recycled view at that index.
            mPlacesAdapter.getView(mPlaces.indexOf(row), holder.itemView, (ViewGroup) holder.itemView.getParent());
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }
}

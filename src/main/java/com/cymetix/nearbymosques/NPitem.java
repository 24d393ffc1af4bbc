/*
 * Immutable value holding one place's title, first address line, district, coordinates and a
 * result-count string; the constructor sets every field once and each getter returns it unchanged.
 */
package com.cymetix.nearbymosques;

public class NPitem {
    private final String mTitle;
    private final String mAddress1;
    private final String mDistrict;
    /**
     * Boxed Double, so a coordinate may be null; nothing here checks the values or their range.
     */
    private final Double mLatitude;
    private final Double mLongitude;
    /**
     * Kept as a String rather than a number, exactly as passed in.
     */
    private final String mTotalSearchResultsNumber;

    public NPitem(String title, String address1, String district, Double latitude, Double longitude, String totalSearchResultsNumber) {
        mTitle = title;
        mAddress1 = address1;
        mDistrict = district;
        mLatitude = latitude;
        mLongitude = longitude;
        mTotalSearchResultsNumber = totalSearchResultsNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public Double getLatitude() {
        return mLatitude;
    }
    public Double getLongitude() {
        return mLongitude;
    }
    public String getTotalSearchResultsNumber() {
        return mTotalSearchResultsNumber;
    }
}

/*
 * Holds one unit status reading parsed from an API JSON object by from(): a connection flag,
 * latitude, longitude and a readable location string. The Parcelable methods carry it between
 * Android components. from() leaves the identifier unset, so callers set it through setIdentifier,
 * and isEmpty() compares it with the EMPTY sentinel. The Parcel constructor and writeToParcel must
 * handle the five fields in the same order.
 */
package nl.welmemex.tcommtelematics.installer.api.update;

import android.os.Parcel;
import android.os.Parcelable;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Position object
 */

public class Update implements FetchResult, Parcelable {

    /**
     * Null until setIdentifier is called; from() never assigns it.
     */
    private String identifier;
    public Boolean connected;
    public String lat;
    public String lng;
    public String readable_location;

    /**
     * Sentinel identifier marking an update that carries no data; isEmpty() matches it exactly.
     */
    public static final String EMPTY = "empty_update";

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Translate JSONObject from API to position
     *
     * @param update JSONObject from API
     * @return Position
     */
    public static Update from(JSONObject update) {
        Update position = new Update();
        try {
            // A missing "connected" gives false, and a missing or JSON null "lat", "lng" or
            // "readable_location" gives "" instead of null. For example
            // {"connected":true,"lat":null} yields connected=true, lat="", lng="" and
            // readable_location="".
            position.connected = update.optBoolean("connected", false);
            position.lat = !update.isNull("lat") ? update.getString("lat") : "";
            position.lng = !update.isNull("lng") ? update.getString("lng") : "";
            position.readable_location = !update.isNull("readable_location") ? update.getString("readable_location") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return position;
    }

    @Override
    public String toString() {
        return "Update{" +
                "identifier='" + identifier + '\'' +
                ", connected=" + connected +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", readable_location='" + readable_location + '\'' +
                '}';
    }

    public boolean isEmpty() {
        // True only for the exact sentinel; a null identifier gives false rather than throwing.
        return getIdentifier() != null && getIdentifier().equals(Update.EMPTY);
    }

    /**
     * Empty Position
     */
    public Update() {

    }

    /*
     * The following functionality adds Parcelable functionality to the Update object
     */

    protected Update(Parcel in) {
        identifier = in.readString();
        // connected travels as a string, and Boolean.valueOf returns true only for "true",
        // ignoring case. A null flag is written as "null" and so comes back as false.
        connected = Boolean.valueOf(in.readString());
        lat = in.readString();
        lng = in.readString();
        readable_location = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads; changing one side without the
        // other shifts every field.
        dest.writeString(identifier);
        dest.writeString(String.valueOf(connected));
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(readable_location);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild Update objects and arrays from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Creator<Update> CREATOR = new Creator<Update>() {
        @Override
        public Update createFromParcel(Parcel in) {
            return new Update(in);
        }

        @Override
        public Update[] newArray(int size) {
            return new Update[size];
        }
    };
}

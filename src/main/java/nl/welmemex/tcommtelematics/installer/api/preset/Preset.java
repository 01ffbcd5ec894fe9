/*
 * Holds one alarm preset read from server JSON, with its numeric limits and delays, and passes it
 * between Android components as a Parcelable. from builds one preset from a JSON object: it reads
 * the top-level fields directly and the limits from a nested "parameters" value. fromList applies
 * from to each entry of a "presets" array and drops the entries it rejects. Presets sort by id,
 * and isEmpty tells whether the identifier is the EMPTY marker.
 */
package nl.welmemex.tcommtelematics.installer.api.preset;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Preset implements FetchResult, Comparable<Preset>, Parcelable {
    /**
     * This is the identifier value that isEmpty checks for. new Preset(EMPTY) builds such a
     * marker.
     */
    public static final String EMPTY = "empty_preset";

    @Override
    public int compareTo(Preset o) {
        // Both ids must be non-null. Comparing or sorting presets when either id is null throws
        // NullPointerException.
        return this.id.compareTo(o.id);
    }

    /**
     * The identifier is not read from the JSON. It is set only through the constructor or
     * setIdentifier.
     */
    private String identifier;
    public Integer id;
    public Integer client_id;
    public String name;
    public Integer type;
    public Integer priority;
    public Integer min;
    public Integer max;
    public Integer delay_min;
    public Integer delay_max;

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isEmpty(){
        // A null identifier gives false here.
        return getIdentifier() != null && getIdentifier().equals( EMPTY );
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. The numbers go as
     * values, so a null stays null.
     */
    protected Preset(Parcel in) {
        this.identifier = in.readString();
        this.id      = (Integer) in.readValue(Integer.class.getClassLoader());
        this.client_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.priority = (Integer) in.readValue(Integer.class.getClassLoader());
        this.min = (Integer) in.readValue(Integer.class.getClassLoader());
        this.max = (Integer) in.readValue(Integer.class.getClassLoader());
        this.delay_min = (Integer) in.readValue(Integer.class.getClassLoader());
        this.delay_max = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Preset() {
    }

    public Preset(String identifier) {
        this.identifier = identifier;
    }

    /**
     * isNull is true both for a missing key and for JSON null, so absent top-level fields become
     * null instead of failing. getInt also accepts numeric strings such as "3". The method returns
     * null when parameters are missing or on any JSONException.
     */
    public static Preset from(JSONObject data) {
        Preset preset = new Preset();

        try {
            preset.id = data.isNull( "id") ? null : data.getInt( "id");

            preset.client_id = data.isNull("client_id") ? null : data.getInt("client_id");
            preset.name = data.isNull("name") ? null : data.getString("name");
            preset.type = data.isNull("type") ? null : data.getInt("type");
            preset.priority = data.isNull("priority") ? null : data.getInt("priority");
            // Only a missing key yields null here. Any other value, whether a string or a nested
            // object, is turned into text that must parse as a JSON object on the next line.
            String parameters = data.optString( "parameters", null);
            if( parameters == null ) {
                Timber.e( "Parameters not filled, useless object.." );
                return null;
            }

            JSONObject dParams = new JSONObject(parameters);
            // Values are read as strings and then parsed, so "5" and 5 both give 5; non-numeric
            // text throws NumberFormatException, which this method does not catch. Parameters
            // that are not JSON make the entry useless, as above.
            preset.min       = dParams.isNull("min") ? null : Integer.valueOf(dParams.getString("min"));
            preset.max       = dParams.isNull("max") ? null : Integer.valueOf(dParams.getString("max"));
            preset.delay_min = dParams.isNull("delay_min") ? null : Integer.valueOf(dParams.getString("delay_min"));
            preset.delay_max = dParams.isNull("delay_max") ? null : Integer.valueOf(dParams.getString("delay_max"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return preset;
    }

    /**
     * A rejected entry is skipped, but any exception rejects the whole list. For example, three
     * entries where one lacks parameters give a list of two. One entry with "min":"abc" makes from
     * throw NumberFormatException, and fromList returns null. A missing "presets" array also
     * returns null.
     */
    public static List<Preset> fromList(JSONObject data) {
        Timber.d( "Creating Preset list" );
        try {
            List<Preset> list = new ArrayList<>();
            JSONArray presets = data.getJSONArray("presets");
            Timber.d( "Unit list contains %s items", presets.length() );
            for ( int i = 0; i < presets.length(); i++) {
                Preset preset = Preset.from(presets.getJSONObject(i));
                if( preset != null ) {
                    list.add(preset);
                }
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the Parcel constructor exactly. writeValue keeps
        // null Integers as null, and writeString does the same for strings.
        dest.writeString( this.identifier );
        dest.writeValue( this.id );
        dest.writeValue( this.client_id );
        dest.writeString( this.name );
        dest.writeValue( this.type );
        dest.writeValue( this.priority );
        dest.writeValue( this.min );
        dest.writeValue( this.max );
        dest.writeValue( this.delay_min );
        dest.writeValue( this.delay_max );
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no content flags.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild presets, and arrays of presets, from a
     * Parcel.
     */
    public static final Creator<Preset> CREATOR = new Creator<Preset>() {
        @Override
        public Preset createFromParcel(Parcel in) {
            return new Preset(in);
        }

        @Override
        public Preset[] newArray(int size) {
            return new Preset[size];
        }
    };

    @Override
    public String toString() {
        return "Preset{" +
                "identifier='" + identifier + '\'' +
                ", id=" + id +
                ", client_id=" + client_id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", priority=" + priority +
                ", min=" + min +
                ", max=" + max +
                ", delay_min=" + delay_min +
                ", delay_max=" + delay_max +
                '}';
    }
}

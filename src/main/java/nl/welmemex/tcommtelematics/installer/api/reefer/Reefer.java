/*
 * Holds a reefer's identifier and three setpoint strings, built from a JSON object by from or
 * rebuilt from a Parcel through CREATOR. Instances sort by identifier. The Parcel constructor
 * reads fields in the same order writeToParcel writes them: identifier, then setpoint1 to
 * setpoint3.
 */
package nl.welmemex.tcommtelematics.installer.api.reefer;

import android.os.Parcel;
import android.os.Parcelable;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONObject;

public class Reefer implements FetchResult, Comparable<Reefer>, Parcelable {
    public static final Parcelable.Creator<Reefer> CREATOR = new Parcelable.Creator<Reefer>() {
        @Override
        public Reefer createFromParcel(Parcel source) {
            return new Reefer(source);
        }

        @Override
        public Reefer[] newArray(int size) {
            return new Reefer[size];
        }
    };
    private String identifier;
    public String setpoint1 = "";
    public String setpoint2 = "";
    public String setpoint3 = "";

    public Reefer() {
    }

    protected Reefer(Parcel in) {
        this.identifier = in.readString();
        this.setpoint1 = in.readString();
        this.setpoint2 = in.readString();
        this.setpoint3 = in.readString();
    }

    public Reefer(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String id) {
        this.identifier = id;
    }

    @Override
    public int compareTo(Reefer reefer) {
        // Natural order is plain String order of identifiers, so both instances need a non-null
        // identifier; from leaves it null until setIdentifier is called.
        return this.identifier.compareTo(reefer.identifier);
    }

    public static Reefer from(JSONObject obj) {
        Reefer reefer = new Reefer();

        // Each setpoint starts null and stays null when its key is missing, JSON null or a false
        // boolean; optBoolean falls back to true for any other value, so {"setpoint1": "-18"}
        // gives "-18" and {"setpoint1": 5} gives "5".
        reefer.setpoint1 = null;
        if (obj.optBoolean("setpoint1", true)) {
            reefer.setpoint1 = (!obj.isNull("setpoint1"))
                    ? obj.optString("setpoint1", null) : null;
        }

        reefer.setpoint2 = null;
        if (obj.optBoolean("setpoint2", true)) {
            reefer.setpoint2 = (!obj.isNull("setpoint2"))
                    ? obj.optString("setpoint2", null) : null;
        }

        reefer.setpoint3 = null;
        if (obj.optBoolean("setpoint3", true)) {
            reefer.setpoint3 = (!obj.isNull("setpoint3"))
                    ? obj.optString("setpoint3", null) : null;
        }

        return reefer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the protected Parcel constructor; a null setpoint is written as
        // null and reads back as null.
        dest.writeString(this.identifier);
        dest.writeString(this.setpoint1);
        dest.writeString(this.setpoint2);
        dest.writeString(this.setpoint3);
    }

    @Override
    public String toString() {
        return "Reefer{" +
                ", setpoint1='" + setpoint1 + '\'' +
                ", setpoint2='" + setpoint2 + '\'' +
                ", setpoint3='" + setpoint3 + '\'' +
                '}';
    }
}

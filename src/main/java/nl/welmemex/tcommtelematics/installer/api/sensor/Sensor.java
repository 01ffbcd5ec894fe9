/*
 * Sensor reading parsed from a JSON object, then used for alarm checks, value validation, status
 * colouring and sorting by type. fromJsonObjectArray turns a JSON object whose values are sensor
 * objects into a list through from. SENSOR_TYPE_DOOR is compared against the type string in
 * hasValidValue. Instances pass through a Parcel with a null status encoded as -1.
 */
package nl.welmemex.tcommtelematics.installer.api.sensor;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Sensor implements FetchResult, Comparable<Sensor>, Parcelable {
    public static final String EMPTY = "empty_sensor";
    public static final String SENSOR_PARCEL = "sensor_parcel";
    public static String subPath = "sensores";
    public static final int SENSOR_TYPE_DOOR = 2;
    public static final int SENSOR_TYPE_TEMP = 1;
    public static final int SENSOR_TYPE_BOOLEAN = 6;
    public String code, name, id, value, key, notes, type;
    public Integer status;
    private String identifier;

    /**
     * The keys of the outer object are ignored; each value must be a JSON object, or getJSONObject
     * throws JSONException out of this method. List order follows the object's key iteration.
     */
    public static ArrayList<Sensor> fromJsonObjectArray(final JSONObject array) throws JSONException {
        Timber.e(array.toString());
        ArrayList<Sensor> sensors = new ArrayList<>();

        Iterator<String> keys = array.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Sensor sensor = Sensor.from(array.getJSONObject(key));
            if (sensor != null) {
                sensors.add(sensor);
            }
        }

        Timber.e("SENSORLIST");
        Timber.e(sensors.toString());

        return sensors;
    }

    /**
     * Create a new Sensor object from json.
     */
    public static Sensor from(JSONObject obj) {
        Sensor sensor = new Sensor();

        try {
            // Missing or JSON-null string fields become "", while a missing status stays null. A
            // non-numeric status makes getInt throw; the catch below then returns the sensor with
            // only the fields set before it, e.g. id and type filled but name, code and key null.
            sensor.id = (!obj.isNull("id")) ? obj.getString("id") : "";
            sensor.type = (!obj.isNull("type")) ? obj.getString("type") : "";
            sensor.status = (!obj.isNull("status")) ? obj.getInt("status") : null;
            sensor.name = (!obj.isNull("name")) ? obj.getString("name") : "";
            sensor.code = (!obj.isNull("code")) ? obj.getString("code") : "";

            sensor.key = (!obj.isNull("key")) ? obj.getString("key") : "";

            // A false notes value gives null; any other non-null value becomes its string form.
            if (!obj.optBoolean("notes", true)) {
                sensor.notes = null;
            } else {
                sensor.notes = (!obj.isNull("notes")) ? obj.optString("notes", null) : null;
            }

            sensor.value = null;

            // value prefers value_readable; when that is missing, null or false, the raw value key
            // is used instead, e.g. {"value_readable": null, "value": 1} gives "1".
            if (obj.optBoolean("value_readable", true)) {
                sensor.value = (!obj.isNull("value_readable")) ? obj.optString("value_readable", null) : null;
            }

            // Fall back to the raw value when no readable value is given
            if (sensor.value == null) {
                if (!obj.optBoolean("value", true)) {
                    sensor.value = null;
                } else {
                    sensor.value = (!obj.isNull("value")) ? obj.optString("value", null) : null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sensor;
    }

    /**
     * Both id and key must be non-empty; from stores "" for missing ones, so such sensors fail
     * here.
     */
    public boolean canCheckAlarm() {
        return (this.id != null) && (this.key != null) &&
                !this.id.equals("") && !this.key.equals("");
    }

    public boolean hasValidValue(Boolean ignoreClosedValueOnDoor) {
        Timber.d("%s %s %s", this.name, this.type, this.value);

        // When the flag is true, a door sensor (type "2") whose value is "open" in any case is
        // rejected; with the flag false, any non-empty value passes. type must be non-null when
        // the flag is true.
        return (this.value != null) && !this.value.equals("") && (!ignoreClosedValueOnDoor || !(this.type.equals(String.valueOf(SENSOR_TYPE_DOOR)) && this.value.equalsIgnoreCase("open")));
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
    public String toString() {
        return "Sensor{" +
                "identifier='" + identifier + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", notes='" + notes + '\'' +
                ", value='" + value + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    @ColorRes
    public int getStatusColor() {
        // Maps status 2, 3 and 4 to amber, red and green, and any other status to white; status
        // must be non-null, as the switch unboxes it.
        switch (this.status) {
            case 2:
                return R.color.md_amber_500;
            case 3:
                return R.color.md_red_500;
            case 4:
                return R.color.md_green_500;
            default:
                return R.color.white;
        }
    }

    @Override
    public int compareTo(@NonNull Sensor sensor) {
        // Case-insensitive string order of type, so "10" sorts before "2"; both types must be
        // non-null.
        return this.type.toLowerCase().compareTo(sensor.type.toLowerCase());
    }

    public boolean isEmpty() {
        return getIdentifier() != null && getIdentifier().equals(EMPTY);
    }


    public Sensor() {
    }

    protected Sensor(Parcel in) {
        identifier = in.readString();
        id = in.readString();
        type = in.readString();
        status = in.readInt();
        // A genuine status of -1 also comes back as null.
        if (status == -1) status = null;
        name = in.readString();
        code = in.readString();
        notes = in.readString();
        value = in.readString();
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(id);
        dest.writeString(type);
        // -1 marks a missing status
        dest.writeInt(status == null ? -1 : status);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(notes);
        dest.writeString(value);
        dest.writeString(key);
    }

    public static final Creator<Sensor> CREATOR = new Creator<Sensor>() {
        @Override
        public Sensor createFromParcel(Parcel in) {
            return new Sensor(in);
        }

        @Override
        public Sensor[] newArray(int size) {
            return new Sensor[size];
        }
    };
}

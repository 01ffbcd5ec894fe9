/*
 * Boolean-type sensor paired with its alarm settings. It is built from a generic Sensor, then fill
 * copies the delay and enabled flag from a BooleanAlarm and marks the alarm data as fetched. An
 * identifier equal to EMPTY flags a placeholder instance, and instances sort by numeric id. The
 * Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package nl.welmemex.tcommtelematics.installer.api.sensor;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import nl.welmemex.tcommtelematics.installer.api.alarm.BooleanAlarm;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class BooleanSensor implements FetchResult, Comparable<BooleanSensor>, Parcelable {
    public static final String EMPTY = "empty_boolean_sensor";
    public Integer id;
    public String name;
    public Boolean active = false;
    public String key;
    public Integer delay;
    private String identifier;
    private Boolean alarmDataFetched = false;

    public BooleanSensor() {

    }

    public BooleanSensor(String identifier) {
        this.identifier = identifier;
    }

    /**
     * sensor.id must be a numeric string: "12" gives 12, while "" (what Sensor.from stores for a
     * missing id) throws NumberFormatException. The identifier is not copied.
     */
    public BooleanSensor(Sensor sensor) {
        this.id = Integer.valueOf(sensor.id);
        this.name = sensor.name;
        this.key = sensor.key;
        this.alarmDataFetched = false;
    }

    public void fill(BooleanAlarm alarm) {
        this.delay = alarm.delay;
        this.active = alarm.enabled;
        this.alarmDataFetched = true;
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
    public int compareTo(@NonNull BooleanSensor o) {
        // Numeric order, so id 9 sorts before 10; both ids must be non-null.
        return this.id.compareTo(o.id);
    }

    public boolean isEmpty() {
        return getIdentifier() != null && getIdentifier().equals(EMPTY);
    }

    public Boolean isAlarmDataFetched() {
        return alarmDataFetched;
    }

    protected BooleanSensor(Parcel in) {
        identifier = in.readString();
        id = in.readInt();
        name = in.readString();
        // active travels as text: "true" reads back true, while a null active is written as "null"
        // and reads back false.
        active = Boolean.valueOf(in.readString());
        key = in.readString();
        delay = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        // writeInt unboxes id and delay, so both must be set before parcelling; alarmDataFetched
        // is not written and starts false in the copy.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(String.valueOf(active));
        dest.writeString(key);
        dest.writeInt(delay);
    }

    public static final Creator<BooleanSensor> CREATOR = new Creator<BooleanSensor>() {
        @Override
        public BooleanSensor createFromParcel(Parcel in) {
            return new BooleanSensor(in);
        }

        @Override
        public BooleanSensor[] newArray(int size) {
            return new BooleanSensor[size];
        }
    };

    @Override
    public String toString() {
        return "BooleanSensor{" +
                "identifier='" + identifier + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", active=" + active +
                ", key='" + key + '\'' +
                ", alarmDataFetched=" + alarmDataFetched +
                '}';
    }
}

/*
 * Door sensor with its alarm settings. It is built from a generic Sensor, then fill takes the
 * allowed and restricted fence lists and the enabled flag from a DoorAlarm and marks the alarm
 * data as fetched. Instances sort by numeric id, and an identifier equal to EMPTY marks a
 * placeholder. Only identifier, id, name, active, key and alarmDataFetched pass through a Parcel,
 * so a restored copy has null fence lists and maps.
 */
package nl.welmemex.tcommtelematics.installer.api.sensor;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import nl.welmemex.tcommtelematics.installer.api.alarm.DoorAlarm;
import nl.welmemex.tcommtelematics.installer.api.fence.Fence;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class DoorSensor implements FetchResult, Comparable<DoorSensor>, Parcelable {
    public static final String EMPTY = "empty_door_sensor";
    public Integer id;
    public String name;
    public Boolean active = false;
    public String key;
    public ArrayList<Fence> filledDoorAllow;
    public ArrayList<Fence> filledDoorRestrict;
    public HashMap<Fence, Boolean> doorAllow;
    public HashMap<Fence, Boolean> doorRestrict;
    private String identifier;
    private Boolean alarmDataFetched = false;

    public DoorSensor() {
    }

    public DoorSensor(String identifier) {
        this.identifier = identifier;
    }

    public DoorSensor(Sensor sensor) {
        // sensor.id must be a numeric string, e.g. "7" gives 7; an empty or non-numeric id throws
        // NumberFormatException.
        this.id = Integer.valueOf(sensor.id);
        this.name = sensor.name;
        this.key = sensor.key;
    }

    public void fill(DoorAlarm alarm) {
        // The alarm's list objects are shared, not copied, so later changes to them show up here.
        this.filledDoorAllow = alarm.allowFences;
        this.filledDoorRestrict = alarm.restrictFences;
        this.active = alarm.enabled;
        this.alarmDataFetched = true;
    }

    public Boolean isAlarmDataFetched() {
        return alarmDataFetched;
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
    public int compareTo(@NonNull DoorSensor o) {
        // Numeric order, e.g. 9 before 10; both ids must be non-null.
        return this.id.compareTo(o.id);
    }

    /**
     * A null identifier simply counts as not empty.
     */
    public boolean isEmpty() {
        return getIdentifier() != null && getIdentifier().equals(EMPTY);
    }

    protected DoorSensor(Parcel in) {
        identifier = in.readString();
        id = in.readInt();
        name = in.readString();
        // Booleans travel as text: a null active or alarmDataFetched is written as "null" and
        // reads back false.
        active = Boolean.valueOf(in.readString());
        key = in.readString();
        alarmDataFetched = Boolean.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        // writeInt unboxes id, so it must be non-null; the write order must match the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(String.valueOf(active));
        dest.writeString(key);
        dest.writeString(String.valueOf(alarmDataFetched));
    }

    public static final Creator<DoorSensor> CREATOR = new Creator<DoorSensor>() {
        @Override
        public DoorSensor createFromParcel(Parcel in) {
            return new DoorSensor(in);
        }

        @Override
        public DoorSensor[] newArray(int size) {
            return new DoorSensor[size];
        }
    };

    @Override
    public String toString() {
        return "DoorSensor{" +
                "doorAllow=" + doorAllow +
                ", doorRestrict=" + doorRestrict +
                ", identifier='" + identifier + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", active=" + active +
                ", key='" + key + '\'' +
                ", alarmDataFetched=" + alarmDataFetched +
                '}';
    }
}

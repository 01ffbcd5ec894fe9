/*
 * Holds one temperature sensor's identity and its alarm settings: an enabled flag, min and max
 * bounds, and their delays. It is built from a Sensor and later filled from a TempAlarm. A new
 * instance starts inactive with alarmDataFetched false, and fill copies the alarm values and sets
 * that flag, so isAlarmDataFetched tells whether the alarm fields hold real settings. The
 * identifier slot from FetchResult marks a placeholder when it equals EMPTY. Instances sort by id
 * and travel between Android components as a Parcel.
 */
package nl.welmemex.tcommtelematics.installer.api.sensor;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import nl.welmemex.tcommtelematics.installer.api.alarm.TempAlarm;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class TempSensor implements FetchResult, Comparable<TempSensor>, Parcelable
{
	private String identifier;
	public Integer id;
	public String name;
	public Boolean active = false;

	public Integer min;
	public Integer max;
	public Integer delay_min;
	public Integer delay_max;

	public String key;

	public static final String EMPTY = "empty_temp_sensor";

	/**
	 * Set to true only by fill or by reading a parcel; the Sensor constructor resets it to false.
	 */
	private Boolean alarmDataFetched = false;

	public TempSensor()
	{
	}

	public TempSensor(String identifier)
	{
		this.identifier = identifier;
	}

	public TempSensor(Sensor sensor)
	{
		this.active = false;
		this.alarmDataFetched = false;
		this.id = Integer.valueOf(sensor.id);
		this.name = sensor.name;
		this.key = sensor.key;
	}

	public void fill(TempAlarm tempAlarm)
	{
		this.active = tempAlarm.enabled;
		this.min = tempAlarm.min;
		this.max = tempAlarm.max;
		this.delay_min = tempAlarm.delay_min;
		this.delay_max = tempAlarm.delay_max;

		this.alarmDataFetched = true;
	}

	@Override
	public String getIdentifier()
	{
		return identifier;
	}

	@Override
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	@Override
	public int compareTo(@NonNull TempSensor another)
	{
		// Orders by numeric id, so sensors with ids 10, 3 and 7 sort as 3, 7, 10; both ids must be
		// set.
		return this.id.compareTo(another.id);
	}

	public boolean isEmpty()
	{
		return getIdentifier() != null && getIdentifier().equals(EMPTY);
	}

	public Boolean isAlarmDataFetched()
	{
		return alarmDataFetched;
	}

	public static final Creator<TempSensor> CREATOR = new Creator<TempSensor>()
	{
		@Override
		public TempSensor createFromParcel(Parcel source)
		{
			return new TempSensor(source);
		}

		@Override
		public TempSensor[] newArray(int size)
		{
			return new TempSensor[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one order without
	 * the other shifts every later field. Booleans travel as strings, so a null active reads back
	 * as false, because Boolean.valueOf("null") is false.
	 */
	protected TempSensor(Parcel parcel)
	{
		identifier = parcel.readString();
		id = parcel.readInt();
		name = parcel.readString();
		active = Boolean.valueOf(parcel.readString());
		min = parcel.readInt();
		max = parcel.readInt();
		delay_min = parcel.readInt();
		delay_max = parcel.readInt();
		key = parcel.readString();
		alarmDataFetched = Boolean.valueOf(parcel.readString());
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(identifier);
		parcel.writeInt(id);
		parcel.writeString(name);
		parcel.writeString(String.valueOf(active));
		parcel.writeInt(min);
		parcel.writeInt(max);
		parcel.writeInt(delay_min);
		parcel.writeInt(delay_max);
		parcel.writeString(key);
		parcel.writeString(String.valueOf(alarmDataFetched));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		return "TempSensor{" +
				"identifier='" + identifier + '\'' +
				", id=" + id +
				", name='" + name + '\'' +
				", active=" + active +
				", min=" + min +
				", max=" + max +
				", delay_min=" + delay_min +
				", delay_max=" + delay_max +
				", key='" + key + '\'' +
				", alarmDataFetched=" + alarmDataFetched +
				'}';
	}
}

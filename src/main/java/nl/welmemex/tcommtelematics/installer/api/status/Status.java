/*
 * Models the latest reported state of a unit, with its time, location, speed, GPS flag, server
 * message, the sensors and hanger_sensors lists, and an optional Reefer, and judges whether that
 * state counts as valid. Two factories fill it from different JSON shapes. from reads the
 * installations status object, while fromUpdate reads the nested update-details object and
 * rewrites its time into the same text format. isValid combines the valid flag with the location,
 * freshness and sensor checks. The identifier slot marks the request an instance answers, or the
 * placeholder EMPTY, and instances sort by timestamp text and travel as Parcels.
 */
package nl.welmemex.tcommtelematics.installer.api.status;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nl.welmemex.tcommtelematics.installer.api.reefer.Reefer;
import nl.welmemex.tcommtelematics.installer.api.sensor.Sensor;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Status implements FetchResult, Comparable<Status>, Parcelable
{
	/**
	 * Formatted with the unit id through %d.
	 */
	public static String subPathItem = "installations/status/%d";
	/**
	 * Formatted with the unit id through %d, like subPathItem, but addresses the update details
	 * that fromUpdate parses.
	 */
	public static String subPathItemUpdate = "updates/details/%d";
	public static final String EMPTY = "empty_status";
	public static final String STATUS_PARCEL = "status_parcel";
	private String identifier;

	public Boolean valid;
	public String timestamp;
	public DateTime dateTime;
	public String readable_location;
	public String lat;
	public String lng;
	public String speed;
	public String idle;
	public Boolean gps;

	public String message;

	public List<Sensor> sensors;
	public List<Sensor> hanger_sensors;

	public String attachment_title;
	public String imageUri;
	public String connected_to;

	public String truck;
	public String hanger;

	public Reefer reefer;

	/**
	 * Missing or null text fields become empty strings, while message and connected_to become
	 * null; gps and valid default to true when absent.
	 */
	public static Status from(JSONObject jsonObject)
	{
		Status result = new Status();

		try
		{
			// A literal false or a null means there is no timestamp. A string value is not a
			// boolean, so it falls through to the default true and is parsed.
			if (jsonObject.optBoolean("timestamp", true) && !jsonObject.isNull("timestamp")) {
				result.timestamp = !jsonObject.isNull("timestamp") ? jsonObject.getString("timestamp") : "";

				// The text is read as UTC and then shown in the CET zone. The instant is
				// unchanged, so comparing it with the current UTC time still measures its real
				// age.
				DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZoneUTC();
				DateTime utcDate = DateTime.parse(result.timestamp, dtf);
				result.dateTime = utcDate.withZone(DateTimeZone.forID("CET"));
			} else {
				result.timestamp = null;
			}

			result.readable_location = !jsonObject.isNull("readable_location") ? jsonObject.getString("readable_location") : "";
			result.lat = !jsonObject.isNull("lat") ? jsonObject.getString("lat") : "";
			result.lng = !jsonObject.isNull("lng") ? jsonObject.getString("lng") : "";
			result.speed = !jsonObject.isNull("speed") ? jsonObject.getString("speed") : "";
			result.idle = !jsonObject.isNull("idle") ? jsonObject.getString("idle") : "";
			result.gps = jsonObject.optBoolean("gps", true);
			result.message = !jsonObject.isNull("message") ? jsonObject.optString("message", null) : null;
			result.valid = jsonObject.optBoolean("valid", true);
			result.connected_to = !jsonObject.isNull("connected_to") ? jsonObject.optString("connected_to", null) : null;

			// Entries for which Sensor.from returns null are dropped, so the list can be shorter
			// than the JSON array, and an absent array leaves it empty. If parsing fails before
			// this point the list stays null.
			result.sensors = new ArrayList<>();
			JSONArray sensorsArray = jsonObject.optJSONArray("sensors");
			if (sensorsArray != null)
			{
				for (int i = 0; i < sensorsArray.length(); i++)
				{
					Sensor sensor = Sensor.from(sensorsArray.getJSONObject(i));
					if (sensor != null)
					{
						result.sensors.add(sensor);
					}
				}
			}

			result.hanger_sensors = new ArrayList<>();
			JSONArray hangerSensorsArray = jsonObject.optJSONArray("hanger_sensors");
			if (hangerSensorsArray != null)
			{
				for (int i = 0; i < hangerSensorsArray.length(); i++)
				{
					Sensor sensor = Sensor.from(hangerSensorsArray.getJSONObject(i));
					if (sensor != null)
					{
						result.hanger_sensors.add(sensor);
					}
				}
			}
		}
		catch (JSONException | IllegalArgumentException e)
		{
			// On a JSONException or a malformed timestamp the partly filled result is still
			// returned.
			e.printStackTrace();
		}

		return result;
	}

	public static Status fromUpdate(JSONObject jsonObject)
	{
		Status result = new Status();

		try
		{
			// An "update" value of false marks a unit with no update: the result carries only the
			// EMPTY identifier and every other field stays null.
			if (!jsonObject.optBoolean("update", true))
			{
				result.setIdentifier(EMPTY);
				return result;
			}
			// A missing or non-object "update" throws JSONException, which is caught below, so the
			// result comes back with no fields and no identifier set.
			JSONObject updateData = jsonObject.getJSONObject("update");

			// the update details are nested in a second "update" object
			JSONObject update = updateData.getJSONObject("update");

			result.readable_location = !update.isNull("location") ? update.getString("location") : "";

			result.timestamp = !update.isNull("datetime") ? update.getString("datetime") : null;
			if (result.timestamp != null) {
				// The pattern has no zone, so the text is read in the default time zone. It is
				// then rewritten into the yyyy-MM-dd HH:mm:ss form that from produces, with
				// seconds 00: a day-month-year value at 14:05 becomes year-month-day 14:05:00, so
				// compareTo orders both sources alike.
				DateTimeFormatter dtf = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm");
				result.dateTime = DateTime.parse(result.timestamp, dtf);
				result.timestamp = result.dateTime.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
			}
			// Unlike from, absent text fields here become null rather than empty, and gps defaults
			// to false.
			result.lat = !update.isNull("lat") ? update.getString("lat") : null;
			result.lng = !update.isNull("lng") ? update.getString("lng") : null;
			result.speed = !update.isNull("speed") ? update.getString("speed") : null;
			result.idle = !update.isNull("idle") ? update.getString("idle") : null;
			result.gps = update.optBoolean("gps", false);

			// A boolean false gives null. Any other present value is taken as its string form, and
			// an absent key also gives null.
			result.truck = update.optBoolean("truck", true) ? update.optString("truck", null) : null;
			result.hanger = update.optBoolean("hanger", true) ? update.optString("hanger", null) : null;

			result.sensors = new ArrayList<>();
			JSONObject unit = updateData.optJSONObject("unit");
			if (unit != null)
			{
				result.attachment_title = !unit.isNull("attachment_title") ? unit.getString("attachment_title") : null;
				result.imageUri = !unit.isNull("image") ? unit.getString("image") : null;

				JSONArray sensorsArray = unit.optJSONArray("sensors");
				if (sensorsArray != null)
				{
					for (int i = 0; i < sensorsArray.length(); i++)
					{
						Sensor sensor = Sensor.from(sensorsArray.getJSONObject(i));
						if (sensor != null)
						{
							result.sensors.add(sensor);
						}
					}
				}
			}
			result.hanger_sensors = new ArrayList<>();
			JSONObject hanger = updateData.optJSONObject("hanger");
			if (hanger != null)
			{
				JSONArray sensorsArray = hanger.optJSONArray("sensors");
				if (sensorsArray != null)
				{
					for (int i = 0; i < sensorsArray.length(); i++)
					{
						Sensor sensor = Sensor.from(sensorsArray.getJSONObject(i));
						if (sensor != null)
						{
							result.hanger_sensors.add(sensor);
						}
					}
				}
			}


			// reefer is set only here; from leaves it null.
			JSONObject reefer = updateData.optJSONObject("reefer");
			if (reefer != null)
			{
				result.reefer = Reefer.from(reefer);
			}
			else
			{
				result.reefer = null;
			}
		}
		catch (JSONException | IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * True only when timestamp and dateTime are set, dateTime lies 0 to 30 whole minutes before
	 * now, and message is non-empty. minutesBetween truncates, so 30 min 59 s ago counts as 30 and
	 * passes while 31 minutes fails. A time less than a minute in the future gives 0 and also
	 * passes.
	 */
	public Boolean hasValidTimestamp()
	{
		if (this.timestamp == null)
		{
			return false;
		}
		DateTime nowDate = DateTime.now(DateTimeZone.UTC);
		if (dateTime != null) {
			Minutes minutes = Minutes.minutesBetween(dateTime, nowDate);
			int min = minutes.getMinutes();
			if (min <= 30 && min >= 0) {
				return message != null && !message.equals("");
			}
		}

		return false;
	}

	public Boolean hasValidGPS()
	{
		return hasValidLocation();
	}

	/**
	 * gps must be true and both lat and lng non-empty; speed and idle play no part.
	 */
	public Boolean hasValidLocation()
	{
		return gps && lat != null && !TextUtils.isEmpty(lat) && lng != null && !TextUtils.isEmpty(lng);
	}

	/**
	 * An empty list fails. Otherwise every sensor must pass hasValidValue(true), and the first
	 * failure returns false. hanger_sensors are not checked.
	 */
	public Boolean hasValidSensors()
	{
		if (sensors.size() > 0)
		{
			for (Sensor sensor : sensors)
			{
				if (!sensor.hasValidValue(true))
				{
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Each check is logged and then evaluated again in the return, which stops at the first false.
	 * hasValidGPS runs the same test as hasValidLocation.
	 */
	public Boolean isValid()
	{

		Timber.d("valid  %s", valid.toString());
		Timber.d("hasValidGPS  %s", this.hasValidGPS().toString());
		Timber.d("hasValidLocation  %s", this.hasValidLocation().toString());
		Timber.d("hasValidTimestamp  %s", this.hasValidTimestamp().toString());
		Timber.d("hasValidSensors  %s", this.hasValidSensors().toString());


		return valid && hasValidGPS() && hasValidLocation() && hasValidTimestamp() && hasValidSensors();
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
	public String toString()
	{
		return "Status{" +
				"identifier='" + identifier + '\'' +
				", timestamp='" + timestamp + '\'' +
				", readable_location='" + readable_location + '\'' +
				", lat='" + lat + '\'' +
				", lng='" + lng + '\'' +
				", speed='" + speed + '\'' +
				", idle='" + idle + '\'' +
				", gps=" + gps +
				", message='" + message + '\'' +
				", valid=" + valid +
				", sensors=" + sensors +
				", hanger_sensors=" + hanger_sensors +
				", attachment_title='" + attachment_title + '\'' +
				", imageUri='" + imageUri + '\'' +
				", connected_to='" + connected_to + '\'' +
				", dateTime=" + dateTime +
				", truck=" + truck +
				", hanger=" + hanger +
				'}';
	}

	/**
	 * Compares timestamp text. Both factories store yyyy-MM-dd HH:mm:ss, so text order equals time
	 * order. Both timestamps must be non-null.
	 */
	@Override
	public int compareTo(Status another)
	{
		return this.timestamp.toLowerCase().compareTo(another.timestamp.toLowerCase());
	}

	public boolean isEmpty()
	{
		return getIdentifier() != null && getIdentifier().equals(EMPTY);
	}

	public Status()
	{
	}

	public static final Creator<Status> CREATOR = new Creator<Status>()
	{
		@Override
		public Status createFromParcel(Parcel source)
		{
			return new Status(source);
		}

		@Override
		public Status[] newArray(int size)
		{
			return new Status[size];
		}
	};

	/**
	 * Must read fields in the same order writeToParcel writes them. gps and valid travel as
	 * strings; a null one is written as "null", which parses back as false.
	 */
	protected Status(Parcel parcel)
	{
		identifier = parcel.readString();
		timestamp = parcel.readString();
		readable_location = parcel.readString();
		lat = parcel.readString();
		lng = parcel.readString();
		speed = parcel.readString();
		idle = parcel.readString();
		gps = Boolean.parseBoolean(parcel.readString());
		message = parcel.readString();
		connected_to = parcel.readString();
		valid = Boolean.parseBoolean(parcel.readString());
		attachment_title = parcel.readString();
		imageUri = parcel.readString();
		truck = parcel.readString();
		hanger = parcel.readString();
		sensors = new ArrayList<>();
		parcel.readTypedList(sensors, Sensor.CREATOR);
		hanger_sensors = new ArrayList<>();
		parcel.readTypedList(hanger_sensors, Sensor.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(identifier);
		dest.writeString(timestamp);
		dest.writeString(readable_location);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(speed);
		dest.writeString(idle);
		dest.writeString(String.valueOf(gps));
		dest.writeString(message);
		dest.writeString(connected_to);
		dest.writeString(String.valueOf(valid));
		dest.writeString(attachment_title);
		dest.writeString(imageUri);
		dest.writeString(truck);
		dest.writeString(hanger);
		dest.writeTypedList(sensors);
		dest.writeTypedList(hanger_sensors);

	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}

/*
 * Holds one geolock alarm setting read from a JSON object: a location given as lat, lng and a
 * readable text, plus ids, priority and an enabled flag. The from factory fills a fresh instance
 * field by field, while the String constructor builds a marker instance that isEmpty recognises.
 * identifier is set only through the FetchResult setter.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GeolockAlarm implements FetchResult
{
    public static final String KEY = "geolock";
    public static final String EMPTY = "empty_geolock_alarm";

    public String identifier;
    public String empty;

    public Integer id;
    public Boolean enabled = false;
    public String lat;
    public String lng;
    public String readable_location;
    public Integer priority;
    public Integer user_id;
    public Integer unit_id;

    public GeolockAlarm()
    {
        // Empty
    }

    public GeolockAlarm(String empty)
    {
        this.empty = empty;
    }

    public static GeolockAlarm from(JSONObject json)
    {
        GeolockAlarm geolockAlarm = new GeolockAlarm();

        // A JSONException stops parsing at the failing field and the partly filled instance is
        // returned. The three text fields come last, so they stay null rather than empty if an
        // earlier field fails.
        try {
            geolockAlarm.id = !json.isNull("id") ? json.getInt("id") : null;
            geolockAlarm.user_id = !json.isNull("user_id") ? json.getInt("user_id") : null;
            geolockAlarm.unit_id = !json.isNull("unit_id") ? json.getInt("unit_id") : null;
            geolockAlarm.enabled = !json.isNull("enabled") && json.getBoolean("enabled");
            geolockAlarm.priority = !json.isNull("priority") ? json.getInt("priority") : null;
            // Unlike the numeric fields, missing or JSON-null location text becomes an empty
            // string, not null.
            geolockAlarm.lat = !json.isNull("lat") ? json.getString("lat") : "";
            geolockAlarm.lng = !json.isNull("lng") ? json.getString("lng") : "";
            geolockAlarm.readable_location = !json.isNull("readable_location") ? json.getString("readable_location") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return geolockAlarm;
    }

    public boolean isEmpty()
    {
        // Only an instance made with the EMPTY string is empty; from() never sets this field.
        return empty != null && empty.equals(EMPTY);
    }

    @Override
    public String getIdentifier()
    {
        return this.identifier;
    }

    @Override
    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    @Override
    public String toString()
    {
        return "GeolockAlarm{" +
                "identifier='" + identifier + '\'' +
                ", empty='" + empty + '\'' +
                ", id=" + id +
                ", enabled=" + enabled +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", readable_location='" + readable_location + '\'' +
                ", priority=" + priority +
                ", user_id=" + user_id +
                ", unit_id=" + unit_id +
                '}';
    }
}

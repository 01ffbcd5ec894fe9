/*
 * Holds one temperature alarm setting from a JSON object: ids, a min and max bound with a delay
 * for each, a priority, and two flags, enabled and active_reefer. Apart from the implicit
 * no-argument constructor, from is the only way to build one. Unlike the other alarm types there
 * is no empty marker, and identifier is set only through the FetchResult setter.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TempAlarm implements FetchResult
{
    public static final String KEY = "TemperatureAlarm";

    public String identifier;

    public Integer id;
    public Integer user_id;
    public Integer sensor_id;
    public Boolean enabled = false;
    public Integer min;
    public Integer max;
    public Integer delay_min;
    public Integer delay_max;
    public Integer priority;
    /**
     * Starts false, so it is non-null even if parsing stops before reaching it.
     */
    public Boolean active_reefer = false;

    public static TempAlarm from(JSONObject json)
    {
        TempAlarm tempAlarm = new TempAlarm();

        // isNull covers missing keys and JSON null: Integer fields stay null and the two Boolean
        // flags become false. A JSONException stops at the failing field and returns the partly
        // filled object, so later fields keep their defaults.
        try {
            tempAlarm.id = !json.isNull("id") ? json.getInt("id") : null;
            tempAlarm.user_id = !json.isNull("user_id") ? json.getInt("user_id") : null;
            tempAlarm.sensor_id = !json.isNull("sensor_id") ? json.getInt("sensor_id") : null;
            tempAlarm.enabled = !json.isNull("enabled") && json.getBoolean("enabled");
            tempAlarm.min = !json.isNull("min") ? json.getInt("min") : null;
            tempAlarm.max = !json.isNull("max") ? json.getInt("max") : null;
            tempAlarm.delay_min = !json.isNull("delay_min") ? json.getInt("delay_min") : null;
            tempAlarm.delay_max = !json.isNull("delay_max") ? json.getInt("delay_max") : null;
            tempAlarm.priority = !json.isNull("priority") ? json.getInt("priority") : null;
            tempAlarm.active_reefer = !json.isNull("active_reefer") && json.getBoolean("active_reefer");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tempAlarm;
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
        return "TempAlarm{" +
                "identifier='" + identifier + '\'' +
                ", id=" + id +
                ", user_id=" + user_id +
                ", sensor_id=" + sensor_id +
                ", enabled=" + enabled +
                ", min=" + min +
                ", max=" + max +
                ", delay_min=" + delay_min +
                ", delay_max=" + delay_max +
                ", priority=" + priority +
                ", active_reefer=" + active_reefer +
                '}';
    }
}

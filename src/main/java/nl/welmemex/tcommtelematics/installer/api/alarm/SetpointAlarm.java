/*
 * Holds one setpoint alarm setting from a JSON object: ids, an index, a min and max range, a
 * priority and an enabled flag. from fills a fresh instance, the String constructor makes a marker
 * that isEmpty detects, and setValue lets a caller overwrite the range with a single value.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import android.text.TextUtils;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SetpointAlarm implements FetchResult
{
    public static final String KEY = "setpoint_";
    public static final String EMPTY = "empty_setpoint_alarm";

    public String identifier;
    public String empty;

    public Integer id;
    public Integer user_id;
    public Integer index;
    public Boolean enabled = false;
    public Integer min;
    public Integer max;
    public Integer priority;

    public SetpointAlarm()
    {
        // Empty
    }

    public SetpointAlarm(String empty)
    {
        this.empty = empty;
    }

    public static SetpointAlarm from(JSONObject json)
    {
        SetpointAlarm setpointAlarm = new SetpointAlarm();

        // Missing or JSON-null keys leave Integer fields null and enabled false. A JSONException
        // ends parsing at that field and the partial object is returned.
        try {
            setpointAlarm.id = !json.isNull("id") ? json.getInt("id") : null;
            setpointAlarm.user_id = !json.isNull("user_id") ? json.getInt("user_id") : null;
            setpointAlarm.index = !json.isNull("index") ? json.getInt("index") : null;
            setpointAlarm.enabled = !json.isNull("enabled") && json.getBoolean("enabled");
            setpointAlarm.min = !json.isNull("min") ? json.getInt("min") : null;
            setpointAlarm.max = !json.isNull("max") ? json.getInt("max") : null;
            setpointAlarm.priority = !json.isNull("priority") ? json.getInt("priority") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return setpointAlarm;
    }

    public boolean isEmpty()
    {
        // True only for a marker built with EMPTY; from() never sets empty.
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
        return "SetpointAlarm{" +
                "identifier='" + identifier + '\'' +
                ", empty='" + empty + '\'' +
                ", id=" + id +
                ", user_id=" + user_id +
                ", index=" + index +
                ", enabled=" + enabled +
                ", min=" + min +
                ", max=" + max +
                ", priority=" + priority +
                '}';
    }

    /**
     * Collapses the range to one point by writing the same parsed number to min and max; "25"
     * gives min 25 and max 25.
     */
    public void setValue(String value)
    {
        // TextUtils.isEmpty is true for null or a zero-length string, and then min and max keep
        // their values. Any other non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(value)) {
            this.min = Integer.valueOf(value);
            this.max = Integer.valueOf(value);
        }
    }
}

/*
 * Holds one idle alarm setting from a JSON object: ids, an enabled flag, a limit and a priority.
 * from builds a fresh instance, and the String constructor creates a marker instance that isEmpty
 * detects by comparing with EMPTY.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class IdleAlarm implements FetchResult
{
    public static final String KEY = "idle";
    public static final String EMPTY = "empty_idle_alarm";

    public String identifier;
    public String empty;

    public Integer id;
    public Integer user_id;
    public Boolean enabled = false;
    public Integer limit;
    public Integer priority;

    public IdleAlarm()
    {
        // Empty
    }

    public IdleAlarm(String empty)
    {
        this.empty = empty;
    }

    public static IdleAlarm from(JSONObject json)
    {
        IdleAlarm idleAlarm = new IdleAlarm();

        // isNull covers both missing keys and JSON null, leaving Integer fields null and enabled
        // false. A JSONException stops at the failing field and the partial object is still
        // returned.
        try {
            idleAlarm.id = !json.isNull("id") ? json.getInt("id") : null;
            idleAlarm.user_id = !json.isNull("user_id") ? json.getInt("user_id") : null;
            idleAlarm.enabled = !json.isNull("enabled") && json.getBoolean("enabled");
            idleAlarm.limit = !json.isNull("limit") ? json.getInt("limit") : null;
            idleAlarm.priority = !json.isNull("priority") ? json.getInt("priority") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return idleAlarm;
    }

    public boolean isEmpty()
    {
        // The null check comes first, so instances from from() or the default constructor report
        // false.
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
        // Unlike the other fields, empty is not included in this text.
        return "IdleAlarm{" +
                "identifier='" + identifier + '\'' +
                ", id=" + id +
                ", user_id=" + user_id +
                ", enabled=" + enabled +
                ", limit=" + limit +
                ", priority=" + priority +
                '}';
    }
}

/*
 * Holds one boolean-sensor alarm setting as nullable public fields, filled from server JSON by
 * from() or left blank for a new alarm. The identifier field carries the request's refresh
 * identifier, so FetchContext callers can match the result to their request.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanAlarm implements FetchResult {

    public String identifier;
    public static final String KEY = "BooleanAlarm";
    public static final String EMPTY = "empty_boolean_alarm";

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Integer id;
    public Integer user_id;
    public Integer sensor_id;
    /**
     * Defaults to false, and from() also yields false when "enabled" is missing or null.
     */
    public Boolean enabled = false;
    public Integer limit;
    public Integer priority;
    /**
     * Set only by the String constructor; from() and the no-arg constructor leave it null, so
     * isEmpty() is false for those.
     */
    public String empty;
    public Integer delay;

    public BooleanAlarm() {}

    public BooleanAlarm(String empty_key) {
        empty = empty_key;
    }

    public static BooleanAlarm from(JSONObject json) {
        BooleanAlarm alarm = new BooleanAlarm();

        try {
            // isNull is true for an absent key as well as for JSON null, so either case gives a
            // null field rather than an exception.
            alarm.id = json.isNull("id") ? null : json.getInt("id");
            alarm.user_id = json.isNull("user_id") ? null : json.getInt("user_id");
            alarm.sensor_id = json.isNull("sensor_id") ? null : json.getInt("sensor_id");
            alarm.delay = json.isNull("delay") ? null : json.getInt("delay");
            alarm.enabled = !json.isNull("enabled") && json.getBoolean("enabled");
            alarm.limit = json.isNull("limit") ? null : json.getInt("limit");
            alarm.priority = json.isNull("priority") ? null : json.getInt("priority");

        } catch (JSONException e) {
            // A value of the wrong type, such as "limit":"high", stops parsing there. Fields read
            // before it keep their values, later ones stay at their defaults, and the partial
            // alarm is still returned.
            e.printStackTrace();
        }

        return alarm;
    }

    public boolean isEmpty() {
        return empty != null && empty.equals(EMPTY);
    }

    @Override
    public String toString() {
        return "BooleanAlarm{" +
                "identifier='" + identifier + '\'' +
                ", id=" + id +
                ", user_id=" + user_id +
                ", enabled=" + enabled +
                ", limit=" + limit +
                ", priority=" + priority +
                '}';
    }
}

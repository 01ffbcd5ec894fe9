/*
 * Holds one door-sensor alarm setting parsed from server JSON, including the fences it applies to.
 * from() reads the scalar fields, then sorts each "FenceList" entry into allowFences or
 * restrictFences by its nested "DoorAlarmsFenceList.allow" flag. Both lists start empty, so a
 * reply without fences gives two empty lists, never null.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import java.util.ArrayList;

import nl.welmemex.tcommtelematics.installer.api.fence.Fence;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorAlarm implements FetchResult {

    public String identifier;
    public static final String KEY = "DoorAlarm";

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
    public Boolean enabled = false;
    public Integer priority;
    public ArrayList<Fence> allowFences = new ArrayList<>();
    public ArrayList<Fence> restrictFences = new ArrayList<>();

    public static DoorAlarm from(JSONObject json) {
        DoorAlarm alarm = new DoorAlarm();

        try {
            alarm.id = json.isNull("id") ? null : json.getInt("id");
            alarm.user_id = json.isNull("user_id") ? null : json.getInt("user_id");
            alarm.sensor_id = json.isNull("sensor_id") ? null : json.getInt("sensor_id");
            alarm.enabled = !json.isNull("enabled") && json.getBoolean("enabled");
            alarm.priority = json.isNull("priority") ? null : json.getInt("priority");

            // Fences are gathered in local lists and copied to the alarm only after the loop ends,
            // so a malformed entry leaves both lists empty rather than half filled.
            ArrayList<Fence> allowFences = new ArrayList<Fence>();
            ArrayList<Fence> restrictFences = new ArrayList<Fence>();

            // Skipped when "FenceList" is absent, null or not an array, and the lists then stay
            // empty.
            if (!json.isNull("FenceList") && json.optJSONArray("FenceList") != null) {
                JSONArray arryFenceList = json.getJSONArray("FenceList");

                for (int i = 0; i < arryFenceList.length(); i++) {
                    JSONObject fenceObject = arryFenceList.getJSONObject(i);

                    // Each entry must hold a "DoorAlarmsFenceList" object with a boolean "allow";
                    // otherwise getJSONObject or getBoolean throws and parsing stops.
                    JSONObject doorAlarmFenceList = fenceObject.getJSONObject("DoorAlarmsFenceList");
                    boolean isAllow = doorAlarmFenceList.getBoolean("allow");

                    // getString also accepts a numeric id and returns it as text.
                    Fence alarmFence = new Fence(fenceObject.getString("id"), fenceObject.getString("name"));

                    // Entries with allow true, false, true give two allow fences and one restrict
                    // fence, each list kept in reply order.
                    if (isAllow) {
                        allowFences.add(alarmFence);
                    } else {
                        restrictFences.add(alarmFence);
                    }
                }

                alarm.allowFences = allowFences;
                alarm.restrictFences = restrictFences;
            }

        } catch (JSONException e) {
            // On a JSON error, the scalar fields read so far are kept and the alarm is still
            // returned.
            e.printStackTrace();
        }

        return alarm;
    }

    @Override
    public String toString() {
        return "DoorAlarm{" +
                "identifier='" + identifier + '\'' +
                ", id=" + id +
                ", user_id=" + user_id +
                ", sensor_id=" + sensor_id +
                ", enabled=" + enabled +
                ", priority=" + priority +
                ", allowFences=" + allowFences +
                ", restrictFences=" + restrictFences +
                '}';
    }
}

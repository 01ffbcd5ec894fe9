/*
 * Holds one geofence alarm setting parsed from a JSON object, the fences it lists, and a separate
 * per-fence selection map, and turns those fences into display text. The static from factory fills
 * a fresh instance, while the String constructor makes a marker instance that isEmpty recognises.
 * getFirstItemsAsString reads the parsed fences list. getItemsAsString reads selectedFences, which
 * nothing in this class fills, so callers must assign it first.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.welmemex.tcommtelematics.installer.api.fence.Fence;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceAlarm implements FetchResult
{
    public static final String KEY = "geofence";
    /**
     * Marker value: an instance built with exactly this string reports isEmpty true, and any other
     * value or null reports false.
     */
    public static final String EMPTY = "empty_geofence_alarm";

    public String identifier;
    public String empty;

    public Integer id;
    public Integer user_id;
    public Integer sensor_id;
    public Boolean enabled = false;
    public Integer inside;
    public Integer priority;
    public ArrayList<Fence> fences = new ArrayList<>();
    /**
     * Null until a caller assigns it; maps each fence to whether it is chosen, and
     * getItemsAsString treats null and an empty map alike.
     */
    public HashMap<Fence, Boolean> selectedFences = null;

    public GeoFenceAlarm()
    {
        // Empty
    }

    public GeoFenceAlarm(String empty)
    {
        this.empty = empty;
    }

    public static GeoFenceAlarm from(JSONObject json)
    {
        GeoFenceAlarm geoFenceAlarm = new GeoFenceAlarm();

        // Any JSONException, such as a non-integer id, ends parsing at that field. Earlier fields
        // keep their parsed values, later ones keep their defaults, and the partly filled object
        // is still returned.
        try {
            // isNull is true both for a missing key and for JSON null, so either case leaves the
            // Integer field null.
            geoFenceAlarm.id = !json.isNull("id") ? json.getInt("id") : null;
            geoFenceAlarm.user_id = !json.isNull("user_id") ? json.getInt("user_id") : null;
            geoFenceAlarm.sensor_id = !json.isNull("sensor_id") ? json.getInt("sensor_id") : null;
            // A missing or null enabled value yields false rather than null.
            geoFenceAlarm.enabled = !json.isNull("enabled") && json.getBoolean("enabled");
            geoFenceAlarm.inside = !json.isNull("inside") ? json.getInt("inside") : null;
            geoFenceAlarm.priority = !json.isNull("priority") ? json.getInt("priority") : null;

            // Fences.
            ArrayList<Fence> fenceArrayList = new ArrayList<>();

            // The list is read only when FenceList holds a JSON array; any other value leaves
            // fences as the initial empty list.
            if (!json.isNull("FenceList") && json.optJSONArray("FenceList") != null) {
                JSONArray fenceListJsonArray = json.getJSONArray("FenceList");

                for (int i = 0; i < fenceListJsonArray.length(); i++) {
                    JSONObject fenceJson = fenceListJsonArray.getJSONObject(i);

                    // Each element must be an object with id and name strings. A failure here
                    // skips the assignment below, so fences stays empty rather than partly filled.
                    fenceArrayList.add(new Fence(
                            fenceJson.getString("id"),
                            fenceJson.getString("name")
                    ));
                }

                // Sorted by the natural ordering of Fence.
                Collections.sort(fenceArrayList);
                geoFenceAlarm.fences = fenceArrayList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return geoFenceAlarm;
    }

    public boolean isEmpty()
    {
        // The null check comes first, so instances from the default constructor or from() are
        // never empty.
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
        return "GeoFenceAlarm{" +
                "identifier='" + identifier + '\'' +
                ", empty='" + empty + '\'' +
                ", id=" + id +
                ", user_id=" + user_id +
                ", sensor_id=" + sensor_id +
                ", enabled=" + enabled +
                ", inside=" + inside +
                ", priority=" + priority +
                ", fences=" + fences +
                ", selectedFences=" + selectedFences +
                '}';
    }

    /**
     * Format the enabled fences as a string.
     */
    public String getItemsAsString()
    {
        if (this.selectedFences == null || this.selectedFences.size() == 0) {
            return "Current: No selection";
        }

        String selectedItems = "";

        for (Map.Entry<Fence, Boolean> entry : this.selectedFences.entrySet()) {
            Fence key = entry.getKey();
            Boolean value = entry.getValue();

            // The first selected name starts the string and later ones are appended after a comma.
            // For example, {A=true, B=false, C=true} gives "A, C", in HashMap iteration order,
            // which is not fixed.
            if (selectedItems.equals("")) {
                selectedItems = value ? key.name : selectedItems;
            } else {
                selectedItems = value ? selectedItems.concat(String.format(", %s", key.name)) : selectedItems;
            }
        }

        // If every entry is false the result is just "Current: " with nothing after it.
        return String.format("Current: %s", selectedItems);
    }

    /**
     * Format the current fences as a string.
     */
    public String getFirstItemsAsString()
    {
        if (this.fences == null || this.fences.size() == 0) {
            return "Current: No selection";
        }

        String currentItems = "";

        // Joins all fence names in list order, which after from() is the sorted order; names X and
        // Y give "Current: X, Y".
        for (Fence fence : this.fences) {
            if (currentItems.equals("")) {
                currentItems = fence.name;
            } else {
                currentItems = currentItems.concat(String.format(", %s", fence.name));
            }
        }

        return String.format("Current: %s", currentItems);
    }
}

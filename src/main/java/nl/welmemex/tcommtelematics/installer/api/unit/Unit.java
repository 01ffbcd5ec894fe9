/*
 * Models one unit as returned by the API and converts it between JSON, Android Parcels and typed
 * sensor lists. Unit.from copies the flat scalar fields and turns absent or JSON-null values into
 * empty strings. fromSingle and fromList call from first and then attach the nested Client,
 * Branch, UnitDetail, Update or Sensor objects found beside those fields. The identifier comes
 * from the FetchResult interface rather than from JSON; it tags an instance with the fetch that
 * produced it, or with EMPTY as a placeholder. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order, and the sensor getters need sensors to be non-null,
 * which within this file only fromSingle assigns.
 */
package nl.welmemex.tcommtelematics.installer.api.unit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.welmemex.tcommtelematics.installer.api.branch.Branch;
import nl.welmemex.tcommtelematics.installer.api.client.Client;
import nl.welmemex.tcommtelematics.installer.api.sensor.BooleanSensor;
import nl.welmemex.tcommtelematics.installer.api.sensor.DoorSensor;
import nl.welmemex.tcommtelematics.installer.api.sensor.Sensor;
import nl.welmemex.tcommtelematics.installer.api.sensor.TempSensor;
import nl.welmemex.tcommtelematics.installer.api.unitdetail.UnitDetail;
import nl.welmemex.tcommtelematics.installer.api.update.Update;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Unit implements FetchResult, Comparable<Unit>, Parcelable {

    /**
     * Public string constants; of these only EMPTY is used in this file, as the identifier value
     * that isEmpty checks for.
     */
    public static final String UNIT_PARCEL = "unit_parcel";
    public static final String UNIT_ID = "unit_id";
    public static final String UNIT_INSTALLER = "unit_installer";
    public static final String EMPTY = "empty_unit";

    /**
     * Not read from JSON; set through setIdentifier by the code handling the fetch, and carried
     * across a Parcel as its first string.
     */
    private String identifier;
    private Object tempSensors;

    /**
     * Server fields are kept as text even where they hold numbers or dates, because from reads
     * them with getString; after from, each is an empty string, never null, when its key was
     * missing or JSON null.
     */
    public String id;
    public String branch_id;
    /**
     * Defaults to true when the JSON lacks the key; a null value comes back as false after a
     * Parcel round trip (see the Parcel constructor).
     */
    public Boolean installer;
    public String plate;
    public String reference;
    public String imei;
    public String type;
    public String image_type;
    public String fuel_tank;
    public String attachment_type;
    public String engine_hours1;
    public String engine_hours2;
    public String engine_hours_target1;
    public String engine_hours_target2;
    public String hour_sensor1;
    public String hour_sensor1_type;
    public String hour_sensor1_offset;
    public String hour_sensor1_warranty_until;
    public String hour_sensor2;
    public String hour_sensor2_type;
    public String hour_sensor2_offset;
    public String hour_sensor2_warranty_until;
    public String stek_last_date;
    public String stek_new_date;
    public String service_last_date;
    public String service_new_date;
    public String apk_last_date;
    public String apk_new_date;
    public String pads_last_date;
    public String pads_new_date;
    public String tires_last_date;
    public String tires_new_date;
    public String public_notes;
    public String created;
    public String modified;
    public String display_name;
    public String hours1;
    public String hours2;
    /**
     * Defaults to false when absent from the JSON; not written to a Parcel, so a unit rebuilt from
     * one has it null.
     */
    public Boolean hasReefer;

    /**
     * Nested records filled by fromSingle or fromList, not by from; update is set only by
     * fromList, and each stays null when its parse path is not taken.
     */
    public Client client;
    public Branch branch;
    public UnitDetail unitDetail;
    public Update update;
    /**
     * Raw sensors of every type, which the typed getters filter; set only by fromSingle and not
     * part of the Parcel.
     */
    public ArrayList<Sensor> sensors;

    /**
     * Relative paths handed to Settings.generateUrl; subPathItem is a format pattern, so
     * String.format(subPathItem, 42) gives "units/42".
     */
    public static String subPath = "units";
    public static String subPathItem = "units/%d";

    /**
     * Copies the scalar fields of one unit object and ignores nested objects. Each string key goes
     * through isNull first, which is true both for a missing key and for JSON null, so neither
     * case throws and both become ""; getString turns other values such as numbers into text, so
     * an id of 7 becomes "7". The result is never null: if a JSONException occurred, the partly
     * filled instance would still be returned.
     */
    public static Unit from(JSONObject json) {
        Unit instance = new Unit();
        try {
            instance.id = (!json.isNull("id")) ? json.getString("id") : "";
            instance.branch_id = (!json.isNull("branch_id")) ? json.getString("branch_id") : "";
            // optBoolean also accepts the strings "true" and "false" in any letter case; any other
            // value, or no key at all, yields the default true.
            instance.installer = json.optBoolean("installer", true);
            instance.plate = (!json.isNull("plate")) ? json.getString("plate") : "";
            instance.reference = (!json.isNull("reference")) ? json.getString("reference") : "";
            instance.imei = (!json.isNull("imei")) ? json.getString("imei") : "";
            instance.type = (!json.isNull("type")) ? json.getString("type") : "";
            instance.image_type = (!json.isNull("image_type")) ? json.getString("image_type") : "";
            instance.fuel_tank = (!json.isNull("fuel_tank")) ? json.getString("fuel_tank") : "";
            instance.attachment_type = (!json.isNull("attachment_type")) ? json.getString("attachment_type") : "";
            instance.engine_hours1 = (!json.isNull("engine_hours1")) ? json.getString("engine_hours1") : "";
            instance.engine_hours2 = (!json.isNull("engine_hours2")) ? json.getString("engine_hours2") : "";
            instance.engine_hours_target1 = (!json.isNull("engine_hours_target1")) ? json.getString("engine_hours_target1") : "";
            instance.engine_hours_target2 = (!json.isNull("engine_hours_target2")) ? json.getString("engine_hours_target2") : "";
            instance.hour_sensor1 = (!json.isNull("hour_sensor1")) ? json.getString("hour_sensor1") : "";
            instance.hour_sensor1_type = (!json.isNull("hour_sensor1_type")) ? json.getString("hour_sensor1_type") : "";
            instance.hour_sensor1_offset = (!json.isNull("hour_sensor1_offset")) ? json.getString("hour_sensor1_offset") : "";
            instance.hour_sensor1_warranty_until = (!json.isNull("hour_sensor1_warranty_until")) ? json.getString("hour_sensor1_warranty_until") : "";
            instance.hour_sensor2 = (!json.isNull("hour_sensor2")) ? json.getString("hour_sensor2") : "";
            instance.hour_sensor2_type = (!json.isNull("hour_sensor2_type")) ? json.getString("hour_sensor2_type") : "";
            instance.hour_sensor2_offset = (!json.isNull("hour_sensor2_offset")) ? json.getString("hour_sensor2_offset") : "";
            instance.hour_sensor2_warranty_until = (!json.isNull("hour_sensor2_warranty_until")) ? json.getString("hour_sensor2_warranty_until") : "";
            instance.stek_last_date = (!json.isNull("stek_last_date")) ? json.getString("stek_last_date") : "";
            instance.stek_new_date = (!json.isNull("stek_new_date")) ? json.getString("stek_new_date") : "";
            instance.service_last_date = (!json.isNull("service_last_date")) ? json.getString("service_last_date") : "";
            instance.service_new_date = (!json.isNull("service_new_date")) ? json.getString("service_new_date") : "";
            instance.apk_last_date = (!json.isNull("apk_last_date")) ? json.getString("apk_last_date") : "";
            instance.apk_new_date = (!json.isNull("apk_new_date")) ? json.getString("apk_new_date") : "";
            instance.pads_last_date = (!json.isNull("pads_last_date")) ? json.getString("pads_last_date") : "";
            instance.pads_new_date = (!json.isNull("pads_new_date")) ? json.getString("pads_new_date") : "";
            instance.tires_last_date = (!json.isNull("tires_last_date")) ? json.getString("tires_last_date") : "";
            instance.tires_new_date = (!json.isNull("tires_new_date")) ? json.getString("tires_new_date") : "";
            instance.public_notes = (!json.isNull("public_notes")) ? json.getString("public_notes") : "";
            instance.created = (!json.isNull("created")) ? json.getString("created") : "";
            instance.modified = (!json.isNull("modified")) ? json.getString("modified") : "";
            instance.display_name = (!json.isNull("display_name")) ? json.getString("display_name") : "";
            instance.hours1 = (!json.isNull("hours1")) ? json.getString("hours1") : "";
            instance.hours2 = (!json.isNull("hours2")) ? json.getString("hours2") : "";
            instance.hasReefer = json.optBoolean("hasReefer", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Parses a single-unit response whose unit object sits under the key "unit". Each nested
     * object is attached only when it is present as a JSON object, so a missing or non-object
     * Client, Branch, UnitDetail or Sensor leaves that field null instead of failing. Update is
     * not read here. Returns null when "unit" itself is missing or not an object.
     */
    public static Unit fromSingle(JSONObject response) {
        try {
            JSONObject json = response.getJSONObject("unit");
            Unit instance = Unit.from(json);

            if (json.optJSONObject("Client") != null) {
                instance.client = Client.from(json.getJSONObject("Client"));
            }

            if (json.optJSONObject("Branch") != null) {
                instance.branch = Branch.from(json.getJSONObject("Branch"));
            }

            if (json.optJSONObject("UnitDetail") != null) {
                instance.unitDetail = UnitDetail.from(json.getJSONObject("UnitDetail"));
            }

            // Sensor is handled only when it arrives as an object; Sensor.fromJsonObjectArray
            // turns it into the list that the typed sensor getters iterate.
            if (json.optJSONObject("Sensor") != null) {
                instance.sensors = Sensor.fromJsonObjectArray(json.getJSONObject("Sensor"));
            }

            return instance;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a list response whose units sit in the "units" array. Unlike fromSingle, every
     * element must carry Client, Branch, UnitDetail and Update as objects: getJSONObject throws
     * when one is missing, the broad catch swallows the exception, and the whole call returns
     * null. One malformed element therefore discards every unit parsed so far. Sensors are not
     * parsed for list entries, so sensors stays null on them.
     */
    public static List<Unit> fromList(JSONObject response) {
        Timber.d("Creating Unit list");
        try {
            List<Unit> instance = new ArrayList<>();
            JSONArray list = response.getJSONArray("units");
            Timber.d("Unit list contains %s items", list.length());
            for (int i = 0; i < list.length(); i++) {
                Unit newUnit = Unit.from(list.getJSONObject(i));
                if (newUnit != null) {
                    newUnit.client = Client.from(list.getJSONObject(i).getJSONObject("Client"));
                    newUnit.branch = Branch.from(list.getJSONObject(i).getJSONObject("Branch"));
                    newUnit.unitDetail = UnitDetail.from(list.getJSONObject(i).getJSONObject("UnitDetail"));
                    newUnit.update = Update.from(list.getJSONObject(i).getJSONObject("Update"));
                    instance.add(newUnit);
                }
            }
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * FetchResult accessors for the identifier; UnitConnection sets it to the caller's call id so
     * a result can be matched to its request.
     */
    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public void setIdentifier(final String newIdentifier) {
        this.identifier = newIdentifier;
    }

    /**
     * Lists the scalar fields, and the nested objects through their own toString; sensors and
     * hasReefer are left out.
     */
    @Override
    public String toString() {
        return "Unit{" +
                "identifier='" + identifier + '\'' +
                ", id='" + id + '\'' +
                ", branch_id='" + branch_id + '\'' +
                ", installer=" + installer +
                ", plate='" + plate + '\'' +
                ", reference='" + reference + '\'' +
                ", imei='" + imei + '\'' +
                ", type='" + type + '\'' +
                ", image_type='" + image_type + '\'' +
                ", fuel_tank='" + fuel_tank + '\'' +
                ", attachment_type='" + attachment_type + '\'' +
                ", engine_hours1='" + engine_hours1 + '\'' +
                ", engine_hours2='" + engine_hours2 + '\'' +
                ", engine_hours_target1='" + engine_hours_target1 + '\'' +
                ", engine_hours_target2='" + engine_hours_target2 + '\'' +
                ", hour_sensor1='" + hour_sensor1 + '\'' +
                ", hour_sensor1_type='" + hour_sensor1_type + '\'' +
                ", hour_sensor1_offset='" + hour_sensor1_offset + '\'' +
                ", hour_sensor1_warranty_until='" + hour_sensor1_warranty_until + '\'' +
                ", hour_sensor2='" + hour_sensor2 + '\'' +
                ", hour_sensor2_type='" + hour_sensor2_type + '\'' +
                ", hour_sensor2_offset='" + hour_sensor2_offset + '\'' +
                ", hour_sensor2_warranty_until='" + hour_sensor2_warranty_until + '\'' +
                ", stek_last_date='" + stek_last_date + '\'' +
                ", stek_new_date='" + stek_new_date + '\'' +
                ", service_last_date='" + service_last_date + '\'' +
                ", service_new_date='" + service_new_date + '\'' +
                ", apk_last_date='" + apk_last_date + '\'' +
                ", apk_new_date='" + apk_new_date + '\'' +
                ", pads_last_date='" + pads_last_date + '\'' +
                ", pads_new_date='" + pads_new_date + '\'' +
                ", tires_last_date='" + tires_last_date + '\'' +
                ", tires_new_date='" + tires_new_date + '\'' +
                ", public_notes='" + public_notes + '\'' +
                ", created='" + created + '\'' +
                ", modified='" + modified + '\'' +
                ", display_name='" + display_name + '\'' +
                ", hours1='" + hours1 + '\'' +
                ", hours2='" + hours2 + '\'' +
                ", Client='" + client + '\'' +
                ", Branch='" + branch + '\'' +
                ", UnitDetail='" + unitDetail + '\'' +
                ", Update='" + update + '\'' +
                '}';
    }

    /**
     * Orders by display_name, ignoring letter case by lowercasing both sides, so "alpha" sorts
     * before "Beta" even though 'B' comes before 'a' in plain string order. Both units need a
     * non-null display_name, which from guarantees but the no-argument constructor does not; units
     * parsed without a display name hold "" and sort first.
     */
    @Override
    public int compareTo(Unit otherUnit) {
        return this.display_name.toLowerCase().compareTo(otherUnit.display_name.toLowerCase());
    }

    /**
     * True only for placeholder units whose identifier was set to EMPTY; a null identifier counts
     * as not empty.
     */
    public boolean isEmpty() {
        return null != getIdentifier() && getIdentifier().equals(Unit.EMPTY);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding, removing or
     * reordering a field in one method but not the other shifts every later value into the wrong
     * field. installer travels as text, so true is written as "true" and read back as true, while
     * a null Boolean is written as "null", which Boolean.valueOf reads as false.
     */
    protected Unit(Parcel in) {
        identifier = in.readString();
        id = in.readString();
        branch_id = in.readString();
        installer = Boolean.valueOf(in.readString());
        plate = in.readString();
        reference = in.readString();
        imei = in.readString();
        type = in.readString();
        image_type = in.readString();
        fuel_tank = in.readString();
        attachment_type = in.readString();
        engine_hours1 = in.readString();
        engine_hours2 = in.readString();
        engine_hours_target1 = in.readString();
        engine_hours_target2 = in.readString();
        hour_sensor1 = in.readString();
        hour_sensor1_type = in.readString();
        hour_sensor1_offset = in.readString();
        hour_sensor1_warranty_until = in.readString();
        hour_sensor2 = in.readString();
        hour_sensor2_type = in.readString();
        hour_sensor2_offset = in.readString();
        hour_sensor2_warranty_until = in.readString();
        stek_last_date = in.readString();
        stek_new_date = in.readString();
        service_last_date = in.readString();
        service_new_date = in.readString();
        apk_last_date = in.readString();
        apk_new_date = in.readString();
        pads_last_date = in.readString();
        pads_new_date = in.readString();
        tires_last_date = in.readString();
        tires_new_date = in.readString();
        public_notes = in.readString();
        created = in.readString();
        modified = in.readString();
        display_name = in.readString();
        hours1 = in.readString();
        hours2 = in.readString();
        // Nested records are read with their own class loaders, in the order of the
        // writeParcelable calls; a null written there is read back as null.
        client = in.readParcelable(Client.class.getClassLoader());
        branch = in.readParcelable(Branch.class.getClassLoader());
        unitDetail = in.readParcelable(UnitDetail.class.getClassLoader());
        update = in.readParcelable(UnitDetail.class.getClassLoader());
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the identifier first, then the scalar fields, then the four nested Parcelables;
     * hasReefer, sensors and tempSensors are not written, so a rebuilt unit has them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(id);
        dest.writeString(branch_id);
        dest.writeString(String.valueOf(installer));
        dest.writeString(plate);
        dest.writeString(reference);
        dest.writeString(imei);
        dest.writeString(type);
        dest.writeString(image_type);
        dest.writeString(fuel_tank);
        dest.writeString(attachment_type);
        dest.writeString(engine_hours1);
        dest.writeString(engine_hours2);
        dest.writeString(engine_hours_target1);
        dest.writeString(engine_hours_target2);
        dest.writeString(hour_sensor1);
        dest.writeString(hour_sensor1_type);
        dest.writeString(hour_sensor1_offset);
        dest.writeString(hour_sensor1_warranty_until);
        dest.writeString(hour_sensor2);
        dest.writeString(hour_sensor2_type);
        dest.writeString(hour_sensor2_offset);
        dest.writeString(hour_sensor2_warranty_until);
        dest.writeString(stek_last_date);
        dest.writeString(stek_new_date);
        dest.writeString(service_last_date);
        dest.writeString(service_new_date);
        dest.writeString(apk_last_date);
        dest.writeString(apk_new_date);
        dest.writeString(pads_last_date);
        dest.writeString(pads_new_date);
        dest.writeString(tires_last_date);
        dest.writeString(tires_new_date);
        dest.writeString(public_notes);
        dest.writeString(created);
        dest.writeString(modified);
        dest.writeString(display_name);
        dest.writeString(hours1);
        dest.writeString(hours2);
        dest.writeParcelable(client, flags);
        dest.writeParcelable(branch, flags);
        dest.writeParcelable(unitDetail, flags);
        dest.writeParcelable(update, flags);
    }

    /**
     * Android finds this field by its name CREATOR when turning a Parcel back into a Unit or a
     * Unit array.
     */
    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    /**
     * Leaves every field null, unlike from, which fills the scalar strings with ""; compareTo and
     * the sensor getters need their fields set before use.
     */
    public Unit() {
    }

    /**
     * Returns, in list order, the sensors whose type text equals
     * String.valueOf(Sensor.SENSOR_TYPE_BOOLEAN) and whose canCheckAlarm is true, each wrapped as
     * a BooleanSensor. The inner do-while skips non-matching types, and the only exit is the
     * iterator running out. An empty sensors list gives an empty result.
     */
    public ArrayList<BooleanSensor> getBooleanSensors() {
        ArrayList<BooleanSensor> result = new ArrayList<>();
        Iterator<Sensor> iterator = this.sensors.iterator();
        while (true) {
            Sensor sensor;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                sensor = iterator.next();
            } while (!sensor.type.equals(String.valueOf(Sensor.SENSOR_TYPE_BOOLEAN)));

            // A type match alone is not enough; sensors that cannot check an alarm are dropped.
            if (sensor.canCheckAlarm()) {
                result.add(new BooleanSensor(sensor));
            }
        }
    }

    /**
     * Same walk as getBooleanSensors, but it matches SENSOR_TYPE_TEMP and wraps each hit in a
     * TempSensor; the type comparison is exact string equality, with no trimming or case folding.
     */
    public ArrayList<TempSensor> getTempSensors() {
        ArrayList<TempSensor> result = new ArrayList<>();
        Iterator<Sensor> iterator = this.sensors.iterator();
        while (true) {
            Sensor sensor;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                sensor = iterator.next();
            } while (!sensor.type.equals(String.valueOf(Sensor.SENSOR_TYPE_TEMP)));

            if (sensor.canCheckAlarm()) {
                result.add(new TempSensor(sensor));
            }
        }
    }

    /**
     * Same walk again for SENSOR_TYPE_DOOR, wrapping each hit in a DoorSensor; every call builds a
     * new list, so adding to or removing from the result leaves sensors unchanged.
     */
    public ArrayList<DoorSensor> getDoorSensors() {
        ArrayList<DoorSensor> result = new ArrayList<>();
        Iterator<Sensor> iterator = this.sensors.iterator();
        while (true) {
            Sensor sensor;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                sensor = iterator.next();
            } while (!sensor.type.equals(String.valueOf(Sensor.SENSOR_TYPE_DOOR)));

            if (sensor.canCheckAlarm()) {
                result.add(new DoorSensor(sensor));
            }
        }
    }

}

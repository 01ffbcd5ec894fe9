/*
 * Gathers the option lists of one server definition set, each a list of numbered DefinitionItem
 * entries, and tags it with an identifier for the fetch layer. fromSingle() reads five JSON
 * sections and fills the matching lists through two fillList overloads. For object sections the
 * numbers come from the keys; for the array section entries are numbered from 1 by position. Only
 * the identifier is written to and read from a parcel.
 */
package nl.welmemex.tcommtelematics.installer.api.definitions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Definition implements FetchResult, Parcelable {

    private String identifier;

    /**
     * Lists start empty rather than null, so the getters return a usable list before any parsing.
     */
    private ArrayList<DefinitionItem> reeferTypes = new ArrayList<>();
    private ArrayList<DefinitionItem> mainConnectionOptions = new ArrayList<>();
    private ArrayList<DefinitionItem> tankTypes = new ArrayList<>();
    private ArrayList<DefinitionItem> hardwarePositions = new ArrayList<>();
    private ArrayList<DefinitionItem> attachmentType = new ArrayList<>();

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String ident) {
        identifier = ident;
    }

    /**
     * Definition from JSONOBject
     * @param definitionJson {JSONOBject} Definition data in JSON format
     * @return {Definition} created object from JSON
     */
    public static Definition fromSingle(JSONObject definitionJson) {
        // The new object's lists are empty, and each fillList call appends into the list it is
        // given and returns it, so each setter stores back the same instance.
        Definition definition = new Definition();
        try {
            // ReeferTypes, MainConnectionOptions, TankType and AttachmentType are read as objects,
            // and HardwarePositions as an array. A JSONException gives null, which the caller
            // reports as an error.
            definition.setReeferTypes(fillList(definition.getReeferTypes(), definitionJson.getJSONObject("ReeferTypes")));
            definition.setMainConnectionOptions(fillList(definition.getMainConnectionOptions(), definitionJson.getJSONObject("MainConnectionOptions")));
            definition.setTankTypes(fillList(definition.getTankTypes(), definitionJson.getJSONObject("TankType")));
            definition.setHardwarePositions(fillList(definition.getHardwarePositions(), definitionJson.getJSONArray("HardwarePositions")));
            definition.setAttachmentType(fillList(definition.getAttachmentType(), definitionJson.getJSONObject("AttachmentType")));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return definition;
    }

    private static ArrayList<DefinitionItem> fillList(ArrayList<DefinitionItem> stringList, JSONArray json) throws JSONException
    {
        // Numbers are position plus one: ["Front","Rear"] gives item 1 "Front" and item 2 "Rear".
        for (int i = 0; i < json.length(); i++) {
            stringList.add(new DefinitionItem(i + 1, json.getString(i)));
        }

        return stringList;
    }

    private static ArrayList<DefinitionItem> fillList(ArrayList<DefinitionItem> stringList, JSONObject json) throws JSONException
    {
        // Entries are added in the order keys() yields them; they are not sorted by number.
        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String value = json.getString(key);

            // The key becomes the item number, so {"3":"Cab"} gives item 3 "Cab"; a key that is
            // not an integer throws NumberFormatException, which the JSONException catch in
            // fromSingle does not handle.
            stringList.add(new DefinitionItem(Integer.valueOf(key), value));
        }

        return stringList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Definition constructor
     */
    public Definition() {

    }

    /**
     * Creates a definition tagged with an identifier but with empty lists.
     */
    public Definition(String ident) {
        this.setIdentifier(ident);
    }

    protected Definition(Parcel in) {
        this.setIdentifier(in.readString());
    }

    @Override
    public String toString() {
        return "Definition{" +
                "identifier='" + identifier + '\'' +
                ", reeferTypes=" + reeferTypes +
                ", mainConnectionOptions=" + mainConnectionOptions +
                ", tankTypes=" + tankTypes +
                ", hardwarePositions=" + hardwarePositions +
                '}';
    }

    public ArrayList<DefinitionItem> getReeferTypes() {
        return reeferTypes;
    }

    public void setReeferTypes(ArrayList<DefinitionItem> reeferTypes) {
        this.reeferTypes = reeferTypes;
    }

    public ArrayList<DefinitionItem> getMainConnectionOptions() {
        return mainConnectionOptions;
    }

    public void setMainConnectionOptions(ArrayList<DefinitionItem> mainConnectionOptions) {
        this.mainConnectionOptions = mainConnectionOptions;
    }

    public ArrayList<DefinitionItem> getTankTypes() {
        return tankTypes;
    }

    public void setTankTypes(ArrayList<DefinitionItem> tankTypes) {
        this.tankTypes = tankTypes;
    }

    public ArrayList<DefinitionItem> getHardwarePositions() {
        return hardwarePositions;
    }

    public void setHardwarePositions(ArrayList<DefinitionItem> hardwarePositions) {
        this.hardwarePositions = hardwarePositions;
    }

    public ArrayList<DefinitionItem> getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(ArrayList<DefinitionItem> attachmentType) {
        this.attachmentType = attachmentType;
    }

    public static final Creator<Definition> CREATOR = new Creator<Definition>() {
        @Override
        public Definition createFromParcel(Parcel in) {
            return new Definition(in);
        }

        @Override
        public Definition[] newArray(int size) {
            return new Definition[size];
        }
    };
}

/*
 * Holds one client record as public string fields, parsed from server JSON by from() and passed
 * between Android components as a Parcelable. Values such as warranty_years stay strings even when
 * numeric, because every field is read with getString. The identifier is separate from the JSON
 * data and marks either the fetch operation or the EMPTY placeholder that isEmpty() detects.
 * Sorting uses the lower-cased name, and parceling relies on the same field order being used for
 * writing and reading.
 */
package nl.welmemex.tcommtelematics.installer.api.client;

import android.os.Parcel;
import android.os.Parcelable;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Client implements FetchResult, Comparable<Client>, Parcelable {
    // Parameter name constants
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_PARCEL = "client_parcel";
    /**
     * Identifier value for a placeholder client; isEmpty() tests the identifier against this exact
     * string.
     */
    public static final String EMPTY = "empty_client";

    public static String subPath = "clients";

    /**
     * Not part of the JSON data; setIdentifier fills it, and it is the first value in the parcel.
     */
    private String identifier;

    public String id;
    public String name;
    public String address;
    public String postal;
    public String city;
    public String country;
    public String contact;
    public String phone;
    public String email;
    public String warranty_years;
    public String subscription_type;
    public String created;
    public String modified;

    /**
     * Client from JSONOBject
     * @param clientJson {JSONOBject} Client data in JSON format
     * @return {Client} created object from JSON
     */
    public static Client from(JSONObject clientJson) {
        Client client = new Client();
        try {
            // A key that is absent or holds JSON null yields "", so every field from() fills is
            // non-null; a number such as 2 for warranty_years becomes "2".
            client.id = !clientJson.isNull("id") ? clientJson.getString("id") : "";
            client.name = !clientJson.isNull("name") ? clientJson.getString("name"): "";
            client.address = !clientJson.isNull("address") ? clientJson.getString("address"): "";
            client.postal = !clientJson.isNull("postal") ? clientJson.getString("postal"): "";
            client.city = !clientJson.isNull("city") ? clientJson.getString("city"): "";
            client.country = !clientJson.isNull("country") ? clientJson.getString("country"): "";
            client.contact = !clientJson.isNull("contact") ? clientJson.getString("contact"): "";
            client.phone = !clientJson.isNull("phone") ? clientJson.getString("phone"): "";
            client.email = !clientJson.isNull("email") ? clientJson.getString("email"): "";
            client.warranty_years = !clientJson.isNull("warranty_years") ? clientJson.getString("warranty_years"): "";
            client.subscription_type = !clientJson.isNull("subscription_type") ? clientJson.getString("subscription_type"): "";
            client.created = !clientJson.isNull("created") ? clientJson.getString("created"): "";
            client.modified = !clientJson.isNull("modified") ? clientJson.getString("modified"): "";
        } catch (JSONException e) {
            // Because each key is checked with isNull first, this path is not expected; if it ran,
            // the remaining fields would stay null and the client would still be returned.
            e.printStackTrace();
        }
        return client;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String ident) {
        identifier = ident;
    }

    @Override
    public String toString() {
        return "Client{" +
                "identifier='" + identifier + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", postal='" + postal + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", contact='" + contact + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", warranty_years='" + warranty_years + '\'' +
                ", subscription_type='" + subscription_type + '\'' +
                ", created='" + created + '\'' +
                ", modified='" + modified + '\'' +
                '}';
    }

    @Override
    public int compareTo(Client client) {
        // Compares lower-cased names, so "alpha" and "Alpha" compare as equal (0); a null name on
        // either side throws, which can only happen for clients not built by from().
        return this.name.toLowerCase().compareTo(client.name.toLowerCase());
    }

    public boolean isEmpty() {
        // False for a null identifier and for any identifier other than EMPTY.
        return this.getIdentifier() != null && this.getIdentifier().equals(Client.EMPTY);
    }

    /**
     * Client constructor
     */
    public Client() {

    }

    /**
     * Must read the fourteen strings in the same order writeToParcel writes them, identifier
     * first; changing one side without the other shifts every later field.
     */
    protected Client(Parcel parcel) {
        identifier = parcel.readString();
        id = parcel.readString();
        name = parcel.readString();
        address = parcel.readString();
        postal = parcel.readString();
        city = parcel.readString();
        country = parcel.readString();
        contact = parcel.readString();
        phone = parcel.readString();
        email = parcel.readString();
        warranty_years = parcel.readString();
        subscription_type = parcel.readString();
        created = parcel.readString();
        modified = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(identifier);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(postal);
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeString(contact);
        parcel.writeString(phone);
        parcel.writeString(email);
        parcel.writeString(warranty_years);
        parcel.writeString(subscription_type);
        parcel.writeString(created);
        parcel.writeString(modified);
    }

    /**
     * Lets Android rebuild Client objects and arrays from a parcel through the protected
     * constructor.
     */
    public static final Creator<Client> CREATOR = new Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            return new Client(in);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}

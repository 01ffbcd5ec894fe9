/*
 * Holds one branch record as public string fields. It is built from a server JSON object by from()
 * and passed between Android components as a Parcelable. from() turns missing or null keys into
 * empty strings. compareTo orders branches by name, ignoring case. The identifier is kept apart
 * from the data fields: it tags the object for the fetch layer and marks the placeholder that
 * isEmpty() looks for. The parcel constructor and writeToParcel share one fixed field order.
 */
package nl.welmemex.tcommtelematics.installer.api.branch;

import android.os.Parcel;
import android.os.Parcelable;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch implements FetchResult, Comparable<Branch>, Parcelable {
    // Parameter name constants
    public static final String BRANCH_ID = "branch_id";
    public static final String BRANCH_PARCEL = "branch_parcel";
    /**
     * Identifier value that marks a placeholder branch; isEmpty() compares the identifier against
     * it.
     */
    public static final String EMPTY = "empty_branch";

    public static String subPath = "branchs";

    /**
     * Not filled by from(); it is set through setIdentifier and is written to the parcel ahead of
     * the data fields.
     */
    private String identifier;

    public String id;
    public String client_id;
    public String name;
    public String address;
    public String postal;
    public String city;
    public String country;
    public String email;
    public String phone;
    public String mamut_relation;
    public String created;
    public String modified;

    /**
     * Branch from JSONOBject
     * @param branchJson {JSONOBject} Branch data in JSON format
     * @return {Branch} created object from JSON
     */
    public static Branch from(JSONObject branchJson) {
        Branch branch = new Branch();
        try {
            // isNull is true both for an absent key and for JSON null, so either case stores ""
            // rather than null; a non-string value is stored as its string form.
            branch.id = !branchJson.isNull("id") ? branchJson.getString("id") : "";
            branch.client_id = !branchJson.isNull("client_id") ? branchJson.getString("client_id"): "";
            branch.name = !branchJson.isNull("name") ? branchJson.getString("name"): "";
            branch.address = !branchJson.isNull("address") ? branchJson.getString("address"): "";
            branch.postal = !branchJson.isNull("postal") ? branchJson.getString("postal"): "";
            branch.city = !branchJson.isNull("city") ? branchJson.getString("city"): "";
            branch.country = !branchJson.isNull("country") ? branchJson.getString("country"): "";
            branch.email = !branchJson.isNull("email") ? branchJson.getString("email"): "";
            branch.phone = !branchJson.isNull("phone") ? branchJson.getString("phone"): "";
            branch.mamut_relation = !branchJson.isNull("mamut_relation") ? branchJson.getString("mamut_relation"): "";
            branch.created = !branchJson.isNull("created") ? branchJson.getString("created"): "";
            branch.modified = !branchJson.isNull("modified") ? branchJson.getString("modified"): "";
        } catch (JSONException e) {
            // Each key is checked before getString, so a throw is not expected here; if one did
            // occur, the fields after it would stay null and the partly filled branch is still
            // returned.
            e.printStackTrace();
        }
        return branch;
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
        return "Branch{" +
                "identifier='" + identifier + '\'' +
                ", id='" + id + '\'' +
                ", client_id='" + client_id + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", postal='" + postal + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", mamut_relation='" + mamut_relation + '\'' +
                ", created='" + created + '\'' +
                ", modified='" + modified + '\'' +
                '}';
    }

    @Override
    public int compareTo(Branch branch) {
        // Case-insensitive order by name, so "delta" sorts before "Echo"; both names must be
        // non-null, which from() ensures but the no-arg constructor does not.
        return this.name.toLowerCase().compareTo(branch.name.toLowerCase());
    }

    public boolean isEmpty() {
        // True only when the identifier is exactly EMPTY; a null identifier gives false.
        return this.getIdentifier() != null && this.getIdentifier().equals(Branch.EMPTY);
    }

    /**
     * Branch constructor
     */
    public Branch() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, identifier first; a new field
     * must go at the same position in both methods.
     */
    protected Branch(Parcel parcel) {
        identifier = parcel.readString();
        id = parcel.readString();
        client_id = parcel.readString();
        name = parcel.readString();
        address = parcel.readString();
        postal = parcel.readString();
        city = parcel.readString();
        country = parcel.readString();
        email = parcel.readString();
        phone = parcel.readString();
        mamut_relation = parcel.readString();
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
        parcel.writeString(client_id);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(postal);
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeString(email);
        parcel.writeString(phone);
        parcel.writeString(mamut_relation);
        parcel.writeString(created);
        parcel.writeString(modified);
    }

    public static final Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel in) {
            return new Branch(in);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };
}

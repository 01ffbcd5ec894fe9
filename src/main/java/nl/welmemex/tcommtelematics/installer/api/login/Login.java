/*
 * Holds the account record returned by the login endpoint, filled from its JSON "data" object by
 * from(). Missing or null string fields become empty strings, and missing booleans fall back to
 * the same defaults the constructor sets. privileges is copied from a JSON array. identifier is
 * not part of the JSON: LoginConnection sets it after parsing so the receiver can match the result
 * to its request.
 */
package nl.welmemex.tcommtelematics.installer.api.login;

import java.util.ArrayList;
import java.util.List;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login implements FetchResult {

    /**
     * Relative path; Settings.generateUrl turns it into the full login URL.
     */
    public static String subPath = "auth/key";

    public String identifier;

    public String id;
    public String client_id;
    public String email;
    public String password;
    public String name_first;
    public String name_prefix;
    public String name_last;
    public String gsm;
    public Boolean accepted_sms_terms;
    public Boolean disabled;
    public String public_key;
    public String private_key;
    public String created;
    public String modified;
    public String full_name;
    /**
     * Never null after construction; from() replaces it only once the whole array has been read.
     */
    public List<String> privileges;
    public String timezone;
    public Boolean service_partner;

    /**
     * The same defaults that from() uses when a boolean field is absent: not accepted, disabled, not a
     * service partner, and no privileges.
     */
    public Login() {
        accepted_sms_terms = false;
        disabled = true;
        privileges = new ArrayList<>();
        service_partner = false;
    }

    /**
     * Every scalar field is read before "privileges", so a reply without a privileges array still
     * yields all other fields and keeps the default empty list.
     */
    public static Login from(JSONObject jsonObject) {
        Login login = new Login();

        try {
            // isNull is true both for an absent key and for JSON null, so {"gsm": null} and a
            // reply without gsm both give "" rather than null.
            login.id = jsonObject.isNull("id") ? "" : jsonObject.getString("id");
            login.client_id = jsonObject.isNull("client_id") ? "" : jsonObject.getString("client_id");
            login.email = jsonObject.isNull("email") ? "" : jsonObject.getString("email");
            login.password = jsonObject.isNull("password") ? "" : jsonObject.getString("password");
            login.name_first = jsonObject.isNull("name_first") ? "" : jsonObject.getString("name_first");
            login.name_prefix = jsonObject.isNull("name_prefix") ? "" : jsonObject.getString("name_prefix");
            login.name_last = jsonObject.isNull("name_last") ? "" : jsonObject.getString("name_last");
            login.gsm = jsonObject.isNull("gsm") ? "" : jsonObject.getString("gsm");
            // optBoolean returns the given fallback when the key is missing or its value can't be
            // read as a boolean.
            login.accepted_sms_terms = jsonObject.optBoolean("accepted_sms_terms", false);
            login.disabled = jsonObject.optBoolean("disabled", true);
            login.public_key = jsonObject.isNull("public_key") ? "" : jsonObject.getString("public_key");
            login.private_key = jsonObject.isNull("private_key") ? "" : jsonObject.getString("private_key");
            login.created = jsonObject.isNull("created") ? "" : jsonObject.getString("created");
            login.modified = jsonObject.isNull("modified") ? "" : jsonObject.getString("modified");
            login.full_name = jsonObject.isNull("full_name") ? "" : jsonObject.getString("full_name");
            login.timezone = jsonObject.isNull("timezone") ? "" : jsonObject.getString("timezone");
            login.service_partner = jsonObject.optBoolean("service_partner", false);

            List<String> privileges = new ArrayList<>();

            JSONArray privilegesArray = jsonObject.getJSONArray("privileges");
            for (int i = 0; i < privilegesArray.length(); i++) {
                privileges.add(privilegesArray.getString(i));
            }

            login.privileges = privileges;
        } catch (JSONException e) {
            // The exception is only printed; from() still returns the partly filled object and
            // never null.
            e.printStackTrace();
        }

        return login;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Lists every field as stored, password and private_key included.
     */
    @Override
    public String toString() {
        return "Login{" +
                "identifier='" + identifier + '\'' +
                ", id='" + id + '\'' +
                ", client_id='" + client_id + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", name_first='" + name_first + '\'' +
                ", name_prefix='" + name_prefix + '\'' +
                ", name_last='" + name_last + '\'' +
                ", gsm='" + gsm + '\'' +
                ", accepted_sms_terms=" + accepted_sms_terms +
                ", disabled=" + disabled +
                ", public_key='" + public_key + '\'' +
                ", private_key='" + private_key + '\'' +
                ", created='" + created + '\'' +
                ", modified='" + modified + '\'' +
                ", full_name='" + full_name + '\'' +
                ", privileges=" + privileges +
                ", timezone='" + timezone + '\'' +
                ", service_partner=" + service_partner +
                '}';
    }
}

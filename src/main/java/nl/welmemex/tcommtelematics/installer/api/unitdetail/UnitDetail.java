/*
 * Holds the install and hardware details of one unit, built from a JSON object by from and passed
 * between Android components as a Parcelable. from turns absent or JSON-null text fields into
 * empty strings and absent booleans into fixed defaults, so a fully parsed object carries no null
 * text. The identifier is never read from JSON and is set separately through setIdentifier;
 * isEmpty compares it with EMPTY. writeToParcel and the Parcel constructor encode every field,
 * booleans included, as a string in one fixed order, and compareTo orders details by unit_id
 * ignoring case.
 */
package nl.welmemex.tcommtelematics.installer.api.unitdetail;

import android.os.Parcel;
import android.os.Parcelable;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitDetail implements FetchResult, Comparable<UnitDetail>, Parcelable {

    /**
     * Not filled by from. It survives parceling because it is written first and read first.
     */
    private String identifier;

    public static String subPath = "unitdetails";

    /**
     * Identifier value that isEmpty treats as the marker of an empty detail.
     */
    public static final String EMPTY = "empty_unitdetail";

    public static final String UNIT_DETAIL_PARCEL = "unitdetail_parcel";
    public static final String UNIT_DETAIL_ID = "unitdetail_id";

    public String id;
    public String unit_id;
    public String firmware;
    public Boolean reader_modified;
    public Boolean reset_button;
    public Boolean timer;
    public String sim;
    public String installed_by;
    public String iccid;
    public String msisdn;
    public String date_installation;
    public String seal_number;
    public String static_lat;
    public String static_lng;
    public String serial_matas;
    public String date_warranty;
    public String reefer_type;
    public String trailer_brand;
    public String trailer_type;
    public String reefer_brand;
    public String main_connection;
    public Boolean gateway_enabled;
    public Boolean is_gateway;
    /**
     * Primitive, unlike the other flags, so it is false rather than null when never set.
     */
    public boolean cover;
    public String hardware_position;

    /**
     * Text fields use isNull, which is true for a missing key as well as a JSON null, and fall
     * back to an empty string; getString also renders a number as its text. Booleans use
     * optBoolean with per-field defaults: reset_button and timer default to true, while
     * reader_modified, gateway_enabled and is_gateway default to false.
     */
    public static UnitDetail from(JSONObject data) {

        UnitDetail unitDetail = new UnitDetail();

        // If a read throws, the fields after it stay null (cover stays false), and the partly
        // filled object is still returned.
        try {
            unitDetail.id = !data.isNull("id") ? data.getString("id") : "";
            unitDetail.unit_id = !data.isNull("unit_id") ? data.getString("unit_id") : "";
            unitDetail.firmware = !data.isNull("firmware") ? data.getString("firmware") : "";
            unitDetail.reader_modified = data.optBoolean("reader_modified", false);
            unitDetail.reset_button = data.optBoolean("reset_button", true);
            unitDetail.timer = data.optBoolean("timer", true);

            unitDetail.sim = !data.isNull("sim") ? data.getString("sim") : "";
            unitDetail.installed_by = !data.isNull("installed_by") ? data.getString("installed_by") : "";
            unitDetail.iccid = !data.isNull("iccid") ? data.getString("iccid") : "";
            unitDetail.msisdn = !data.isNull("msisdn") ? data.getString("msisdn") : "";
            unitDetail.date_installation = !data.isNull("date_installation") ? data.getString("date_installation") : "";
            unitDetail.seal_number= !data.isNull("seal_number") ? data.getString("seal_number") : "";

            // Coordinates are kept as the text the JSON gave, not parsed into numbers.
            unitDetail.static_lat = !data.isNull("static_lat") ? data.getString("static_lat") : "";
            unitDetail.static_lng = !data.isNull("static_lng") ? data.getString("static_lng") : "";

            unitDetail.serial_matas = !data.isNull("serial_matas") ? data.getString("serial_matas") : "";
            unitDetail.date_warranty = !data.isNull("date_warranty") ? data.getString("date_warranty") : "";
            unitDetail.reefer_type = !data.isNull("reefer_type") ? data.getString("reefer_type") : "";
            unitDetail.trailer_brand = !data.isNull("trailer_brand") ? data.getString("trailer_brand") : "";
            unitDetail.trailer_type = !data.isNull("trailer_type") ? data.getString("trailer_type") : "";
            unitDetail.reefer_brand = !data.isNull("reefer_brand") ? data.getString("reefer_brand") : "";
            unitDetail.main_connection = !data.isNull("main_connection") ? data.getString("main_connection") : "";
            unitDetail.gateway_enabled = data.optBoolean("gateway_enabled", false);
            unitDetail.is_gateway = data.optBoolean("is_gateway", false);
            // cover arrives as text. A missing or null value reads as "0" and gives false, "1"
            // gives true, and any value other than exactly "0" counts as true.
            unitDetail.cover = !(!data.isNull("cover") ? data.getString("cover") : "0").equals("0");
            unitDetail.hardware_position  = !data.isNull("hardware_position") ? data.getString("hardware_position") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return unitDetail;
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public void setIdentifier(String identifyer) {
        this.identifier = identifyer;
    }

    /**
     * Debug text listing every field, including the identifier that the JSON never supplies.
     */
    @Override
    public String toString() {
        return "UnitDetail{" +
                "identifier='" + identifier + '\'' +
                ", id='" + id + '\'' +
                ", unit_id='" + unit_id + '\'' +
                ", firmware='" + firmware + '\'' +
                ", reader_modified=" + reader_modified +
                ", reset_button=" + reset_button +
                ", timer=" + timer +
                ", sim='" + sim + '\'' +
                ", installed_by='" + installed_by + '\'' +
                ", iccid='" + iccid + '\'' +
                ", msisdn='" + msisdn + '\'' +
                ", date_installation='" + date_installation + '\'' +
                ", seal_number='" + seal_number + '\'' +
                ", static_lat='" + static_lat + '\'' +
                ", static_lng='" + static_lng + '\'' +
                ", serial_matas='" + serial_matas + '\'' +
                ", date_warranty='" + date_warranty + '\'' +
                ", reefer_type='" + reefer_type + '\'' +
                ", trailer_brand='" + trailer_brand + '\'' +
                ", trailer_type='" + trailer_type + '\'' +
                ", reefer_brand='" + reefer_brand + '\'' +
                ", main_connection='" + main_connection + '\'' +
                ", gateway_enabled=" + gateway_enabled +
                ", is_gateway=" + is_gateway +
                ", cover='" + cover + '\'' +
                ", hardware_position='" + hardware_position + '\'' +
                '}';
    }

    /**
     * Compares lower-cased unit_id text, so "A9" and "a9" tie. "a10" sorts before "a9" because the
     * order goes by character, not by number.
     */
    @Override
    public int compareTo(UnitDetail o) {
        String s1 = this.unit_id;
        String s2 = o.unit_id;
        return s1.toLowerCase().compareTo(s2.toLowerCase());
    }

    /**
     * False when no identifier was set; true only for an exact match with EMPTY.
     */
    public boolean isEmpty() {
        return getIdentifier() != null && getIdentifier().equals(UnitDetail.EMPTY);
    }

    public UnitDetail() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel values are read by
     * position, so adding a field means changing both methods the same way. Boolean.valueOf gives
     * true only for "true" ignoring case, so a null flag written as "null" comes back as false.
     */
    protected UnitDetail(Parcel in) {
        this.identifier = in.readString();
        this.id = in.readString();
        this.unit_id = in.readString();
        this.firmware = in.readString();
        this.reader_modified = Boolean.valueOf(in.readString());
        this.reset_button = Boolean.valueOf(in.readString());
        this.timer = Boolean.valueOf(in.readString());
        this.sim = in.readString();
        this.installed_by = in.readString();
        this.iccid = in.readString();
        this.msisdn = in.readString();
        this.date_installation = in.readString();
        this.seal_number = in.readString();
        this.static_lat = in.readString();
        this.static_lng = in.readString();
        this.serial_matas = in.readString();
        this.date_warranty = in.readString();
        this.reefer_type = in.readString();
        this.trailer_brand = in.readString();
        this.trailer_type = in.readString();
        this.reefer_brand = in.readString();
        this.main_connection = in.readString();
        this.gateway_enabled = Boolean.valueOf(in.readString());
        this.is_gateway = Boolean.valueOf(in.readString());
        this.cover = Boolean.valueOf(in.readString());
        this.hardware_position = in.readString();
    }

    /**
     * Required by the Parcelable contract so Android can rebuild single instances and arrays of
     * this type.
     */
    public static final Creator<UnitDetail> CREATOR = new Creator<UnitDetail>() {
        @Override
        public UnitDetail createFromParcel(Parcel in) {
            return new UnitDetail(in);
        }

        @Override
        public UnitDetail[] newArray(int size) {
            return new UnitDetail[size];
        }
    };

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as "true", "false" or, for a null Boolean, "null". The order here must match
     * the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.id);
        dest.writeString(this.unit_id);
        dest.writeString(this.firmware);
        dest.writeString(String.valueOf(this.reader_modified));
        dest.writeString(String.valueOf(this.reset_button));
        dest.writeString(String.valueOf(this.timer));
        dest.writeString(this.sim);
        dest.writeString(this.installed_by);
        dest.writeString(this.iccid);
        dest.writeString(this.msisdn);
        dest.writeString(this.date_installation);
        dest.writeString(this.seal_number);
        dest.writeString(this.static_lat);
        dest.writeString(this.static_lng);
        dest.writeString(this.serial_matas);
        dest.writeString(this.date_warranty);
        dest.writeString(this.reefer_type);
        dest.writeString(this.trailer_brand);
        dest.writeString(this.trailer_type);
        dest.writeString(this.reefer_brand);
        dest.writeString(this.main_connection);
        dest.writeString(String.valueOf(this.gateway_enabled));
        dest.writeString(String.valueOf(this.is_gateway));
        dest.writeString(String.valueOf(this.cover));
        dest.writeString(this.hardware_position);
    }

}

/*
 * Region entry passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order (district id, county id, district name, county name)
 * because the parcel is read by position. Dates are not written, so they come back null. A few
 * reserved district ids mark special entries, and for those getCountySrl returns the district id
 * itself.
 */
package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class District implements Parcelable {
    /**
     * Reserved districtSrl values tested by isSpecialDistrict.
     */
    public static final int DISTRICT_SRL_GLOBAL = 0;
    public static final int DISTRICT_SRL_CURRENT_POSITION = -100;
    public static final int DISTRICT_SRL_ETC = 9999;

    /**
     * Both ids start at -1, which is none of the reserved values, so a fresh District is not
     * special.
     */
    private int districtSrl = -1;
    private int countySrl = -1;
    private String districtName;
    private String countyName;
    private Date updDt;
    private Date crtDt;

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
        @Override
        public final District createFromParcel(Parcel in) {
            return new District(in);
        }

        @Override
        public final District[] newArray(int size) {
            return new District[size];
        }
    };

    public District() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
     * value.
     */
    District(Parcel p) {
        districtSrl = p.readInt();
        countySrl = p.readInt();
        districtName = p.readString();
        countyName = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountyName() {
        return countyName;
    }

    /**
     * For a special district the county id is the district id. With districtSrl 9999 and countySrl
     * 5 this returns 9999, while districtSrl 12 returns countySrl.
     */
    public int getCountySrl() {
        return isSpecialDistrict() ? districtSrl : countySrl;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public String getDistrictName() {
        return districtName;
    }

    public int getDistrictSrl() {
        return districtSrl;
    }

    public Date getUpdDt() {
        return updDt;
    }

    public boolean isSpecialDistrict() {
        return (districtSrl == DISTRICT_SRL_CURRENT_POSITION || districtSrl == DISTRICT_SRL_GLOBAL
                        || districtSrl == DISTRICT_SRL_CURRENT_POSITION || districtSrl == DISTRICT_SRL_ETC);
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setDistrictSrl(int districtSrl) {
        this.districtSrl = districtSrl;
    }

    @Override
    public String toString() {
        return "District [districtSrl=" + districtSrl + ", countySrl=" + countySrl
                        + ", districtName=" + districtName + ", countyName=" + countyName + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(districtSrl);
        dest.writeInt(countySrl);
        dest.writeString(districtName);
        dest.writeString(countyName);
    }

}

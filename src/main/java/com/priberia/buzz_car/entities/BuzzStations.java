/*
 * Describes a parking station deserialized from JSON: bilingual names and addresses, coordinates
 * stored as strings, station rules and the Cars parked there. Localized getters return the Hebrew
 * value when LocaleUtil reports "he" and the English one otherwise. The distance to the user is
 * computed on first demand from MainActivity.userLatLng and cached in the distance field.
 * getHighestCarStatus summarizes the cars' eco types, and the coordinate getters report missing
 * values to the server log through NetworkManager.
 */
package com.priberia.buzz_car.entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.network.server.NetworkManager;

import java.io.Serializable;
import java.util.List;

import app.util2.LocaleUtil;
import app.util2.MapUtil;

public class BuzzStations implements Serializable, Cloneable {
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("cityNameEn")
	@Expose
	private String cityNameEn;
	@SerializedName("cityNameHe")
	@Expose
	private String cityNameHe;
	@SerializedName("CityCode")
	@Expose
	private String cityCode;
	@SerializedName("code")
	@Expose
	private int code;
	@SerializedName("address_en")
	@Expose
	private String address_en;
	@SerializedName("address_he")
	@Expose
	private String address_he;
	@SerializedName("parkingStationTypeDesc")
	@Expose
	private String parkingStationTypeDesc;
	@SerializedName("latitude")
	@Expose
	private String latitude;
	@SerializedName("longitude")
	@Expose
	private String longitude;
	@SerializedName("ParkingStationType")
	@Expose
	private Integer parkingStationType;
	@SerializedName("EndDateMandatory")
	@Expose
	private Integer endDateMandatory;
	@SerializedName("icon")
	@Expose
	private String icon;
	@SerializedName("iconGray")
	@Expose
	private String iconGray;
	@SerializedName("maxReserveCarsAllowed")
	@Expose
	private Integer maxReserveCarsAllowed;
	@SerializedName("VoucherAllowed")
	@Expose
	private int voucherAllowed;
	@SerializedName("dalkan")
	@Expose
	private int dalkan;
	@SerializedName("FutureOrderAllowed")
	@Expose
	private int futureOrderAllowed;
	@SerializedName("disabled")
	@Expose
	private boolean disabled;

	public void setCars(List<Cars> cars) {
		this.cars = cars;
	}

	@Expose
	@SerializedName("cars")
	private List<Cars> cars;

	@Expose
	@SerializedName("privateLabel")
	private boolean privateLabel;

	@Expose
	@SerializedName("distance")
	private double distance;

	public String getLocalizedAddress(){
		return LocaleUtil.getCurrentLanguage().equals("he") ? address_he : address_en;
	}

	public List getCars() {
		return cars;
	}

	public String getCityCode() {
		return cityCode;
	}

	/**
	 * Shallow copy: the clone shares the same cars list with the original.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.getStackTrace();
		}
		return super.toString();
	}

	public String getLocalizedCityName(){
		return LocaleUtil.getCurrentLanguage().equals("he") ? cityNameHe : cityNameEn;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Computes the distance only while it is still 0 and the user position and both coordinate
	 * strings are present, then stores it so later calls return the cached value; setDistance can
	 * seed it. A station exactly 0 away is recomputed on every call. Reads the raw fields, so
	 * missing coordinates here don't trigger the log in getLatitude.
	 */
	public double getDistance() {
		if( distance == 0 && MainActivity.userLatLng != null && latitude != null && longitude != null && !latitude.isEmpty() && !longitude.isEmpty() ) {
			distance = MapUtil.distanceBetween(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), MainActivity.userLatLng);
		}
		return distance;
	}

	/**
	 * Scans the cars for the highest eco type: 2 ends the loop at once, 1 is remembered, and
	 * anything else leaves 0. Eco types 0, 1, 2 give 2; 0, 1, 0 give 1; an empty list gives 0.
	 */
	public int getHighestCarStatus() {
		int status = 0;
		for( Cars car : (List<Cars>) this.getCars() ) {
			if( car.getEcoType() == 2 ) {
				status = 2;
				break;
			}
			if( car.getEcoType() == 1 ) {
				status = 1;
			}
		}
		return status;
	}

    public String getIcon() {
		return icon;
	}

	public String getIconGray() {
		return iconGray;
	}

	/**
	 * Treats null, empty and "0" as missing. It writes a Data_integrity_issue entry with the user
	 * token (or the text "null" when none is registered) and the station name, then returns "0" so
	 * the missing case still yields a parseable value.
	 */
	public String getLatitude() {
    	if( latitude == null || latitude.isEmpty()  || latitude.equals("0") ) {
    		String userToken = MyApp.appSettings.registered;
    		String token = userToken != null ? userToken : "null";
    		NetworkManager.writeLog(token, "Data_integrity_issue", 1, "latitude: " + latitude + ", name: " + name, "latitude: " + latitude + ", name: " + name, null, null);
    		return "0";
    	} else return latitude;
	}

	/**
	 * Same missing-value handling and logging as getLatitude, applied to longitude.
	 */
	public String getLongitude() {
    	if( longitude == null || longitude.isEmpty() || longitude.equals("0") ) {
    		String userToken = MyApp.appSettings.registered;
    		String token = userToken != null ? userToken : "null";
    		NetworkManager.writeLog(token, "Data_integrity_issue", 1, "longitude: " + longitude + ", name: " + name, "longitude: " + longitude + ", name: " + name, null, null);
    		return "0";
    	} else return longitude;
	}

	/**
	 * An absent value becomes 0 here and -1 in getParkingStationType, so these getters never unbox
	 * null.
	 */
	public Integer getMaxReserveCarsAllowed() {
		return maxReserveCarsAllowed != null ? maxReserveCarsAllowed : 0;
	}

	public String getName() {
		return name;
	}

	public Integer getParkingStationType() {
		return parkingStationType != null ? parkingStationType : -1;
	}

	public int getVoucherAllowed() {
		return voucherAllowed;
	}

	/**
	 * Only the value 1 counts as true.
	 */
	public boolean isDalkan() { return dalkan == 1; }

	public int getFutureOrderAllowed() {
		return futureOrderAllowed;
	}

	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public String toString() {
		Gson g = new Gson();
		return g.toJson(this);
	}

	/**
	 * Absent or 0 means not mandatory; any other number means mandatory.
	 */
	public boolean isEndDateMandatory() {
		return endDateMandatory != null && endDateMandatory != 0;
	}

	public boolean isPrivateLabel() {
		return privateLabel;
	}

	public boolean isParkingStationTypeOne() {
		return parkingStationType != null && parkingStationType == 1;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}

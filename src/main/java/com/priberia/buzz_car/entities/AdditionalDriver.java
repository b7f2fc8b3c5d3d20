/*
 * Holds an additional driver's token, name, license expiry date and agreement flag, read from and
 * written to JSON under keys prefixed with "Additional". It overrides the User getters, so code
 * that works with a User receives these JSON-mapped values. The license date stays a raw string
 * and is never parsed here.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalDriver extends User {

	@SerializedName("AdditionalDriverToken")
	@Expose
	private String driverToken;
	@SerializedName("AdditionalFirstName")
	@Expose
	private String firstName;
	@SerializedName("AdditionalLastName")
	@Expose
	private String lastName;
	@SerializedName("AdditionalDrivingLicenseExpireDate")
	@Expose
	private String DrivingLicenseExpireDate;
	@SerializedName("inAgreement")
	@Expose
	private boolean isInAgreement;

	public AdditionalDriver(String driverToken, String firstName, String lastName, String drivingLicenseExpireDate, boolean isInAgreement) {
		this.driverToken = driverToken;
		this.firstName = firstName;
		this.lastName = lastName;
		DrivingLicenseExpireDate = drivingLicenseExpireDate;
		this.isInAgreement = isInAgreement;
	}

	public String getDrivingLicenseExpireDate() {
		return DrivingLicenseExpireDate;
	}

	public void setDrivingLicenseExpireDate(String drivingLicenseExpireDate) {
		DrivingLicenseExpireDate = drivingLicenseExpireDate;
	}

	public boolean isInAgreement() {
		return isInAgreement;
	}

	public void setInAgreement(boolean inAgreement) {
		isInAgreement = inAgreement;
	}

	/**
	 * Returns this class's own field rather than anything User holds, so the deserialized token is
	 * what User callers see.
	 */
	@Override
	public String getDriverToken() {
		return driverToken;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}
}

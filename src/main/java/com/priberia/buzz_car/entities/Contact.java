/*
 * Holds a referred friend's name, phone and referral type, exchanged as JSON under Friend-prefixed
 * keys; no getter reads the type back.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact extends BaseObject {

	@SerializedName("FriendName")
	@Expose
	private String name;
	@SerializedName("FriendCellularPhone")
	@Expose
	private String phone;
	@SerializedName("FriendReferralType")
	@Expose
	private String type;

	public Contact(String name, String phone, String type) {
		this.name = name;
		this.phone = phone;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}

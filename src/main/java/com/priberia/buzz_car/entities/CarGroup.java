package com.priberia.buzz_car.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarGroup extends BaseObject {

	@SerializedName("carCode")
	@Expose
	private int carCode;
	@SerializedName("prices")
	@Expose
	private Price[] prices;

	/**
	 * Keeps the caller's array reference, so later changes to that array show through.
	 */
	public CarGroup(int carCode,Price[] prices) {
		this.carCode = carCode;
		this.prices = prices;
	}
}

/*
 * Plain value holder for a priced option with a title, price, duration, quantity and active flag;
 * toString renders it as Gson JSON.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.Gson;

public class PriceOption {
	public String title;
	public int quantity;
	public int price;
	public int duration;
	public boolean active;

	/**
	 * This constructor leaves active false.
	 */
	public PriceOption(String title, int quantity, int price, int duration) {
		this.title = title;
		this.quantity = quantity;
		this.price = price;
		this.duration = duration;
	}

	/**
	 * This constructor leaves quantity at 0.
	 */
	public PriceOption(String title, int price, int duration, boolean active) {
		this.title = title;
		this.price = price;
		this.duration = duration;
		this.active = active;
	}

	public String getTitle() {
		return title;
	}

	public int getDuration() {
		return duration;
	}

	public int getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}

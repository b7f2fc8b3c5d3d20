/*
 * Carries a server reply that lists alternative stations for a reservation, each with a station
 * code and a distance, plus the reservation's id and end date; toString from BaseObject renders it
 * back to JSON.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlternativeStations extends BaseObject {

	@SerializedName("alternatives")
	@Expose
	private List<Alternative> alternatives;
	@SerializedName("reservationEndDate")
	@Expose
	private String reservationEndDate;
	@SerializedName("reservation_id")
	@Expose
	private String reservationId;

	public List<Alternative> getAlternatives() {
		return alternatives;
	}

	public String getReservationEndDate() {
		return reservationEndDate;
	}

	public String getReservationId() {
		return reservationId;
	}

	/**
	 * Read-only entry: with no setters or constructor, both values come only from deserialization.
	 */
	public static class Alternative{
		@SerializedName("code")
		@Expose
		private int stationCode;

		@SerializedName("distance")
		@Expose
		private int distance;

		public int getDistance() {
			return distance;
		}

		public int getStationCode() {
			return stationCode;
		}
	}
}

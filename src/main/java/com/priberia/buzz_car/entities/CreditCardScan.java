/*
 * Holds card details from a card scan: number, id number, CVV, and expiry month and year, with
 * helpers that format the expiry.
 */
package com.priberia.buzz_car.entities;

import androidx.annotation.Keep;

import java.io.Serializable;

public class CreditCardScan implements Serializable {

	@Keep private String cardNumber;
	@Keep private String idNumber;
	@Keep private String cvv;
	@Keep private String expirationDate;
	@Keep private String expirationDateMonth;
	@Keep private String expirationDateYear;
	@Keep private String cardImage;

	public String getCardNumber() { return cardNumber; }

	public String getCvv() {
		return cvv;
	}

	/**
	 * Returns null unless both month and year are set. Otherwise it joins them as month/year ("MM"
	 * and "YYYY" give "MM/YYYY") and also stores the result in expirationDate.
	 */
	public String buildExpirationDate(){
		if( expirationDateYear == null || expirationDateMonth == null )
			return null;
		return expirationDate = expirationDateMonth + "/" + expirationDateYear;
	}

	public String getExpirationDateMonth() { return expirationDateMonth; }

	public String getExpirationDateYear() { return expirationDateYear; }

	/**
	 * Drops the first two characters, so a four-digit year keeps only its last two digits; null or
	 * empty gives null.
	 */
	public String getShortExpirationYear() {
		return expirationDateYear != null && !expirationDateYear.isEmpty() ?
				expirationDateYear.substring(2, expirationDateYear.length()) : null;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setExpirationDateMonth(String expirationDateMonth) {
		this.expirationDateMonth = expirationDateMonth;
	}

	public void setExpirationDateYear(String expirationDateYear) {
		this.expirationDateYear = expirationDateYear;
	}

	/**
	 * A null argument is ignored and the previous id number is kept.
	 */
	public void setIdNumber(String idNumber) {
		if( idNumber != null )
			this.idNumber = idNumber;
	}
}

/*
 * Holds a driver account that Gson maps between JSON keys in mixed styles (AddressCity, userId,
 * uuid_token) and camel-case fields. Some getters reshape what they return: getIdNumber strips
 * hyphens, getDateOfBirth and getActiveVouchers put fixed defaults in place of null, and isForeign
 * turns a text flag into a boolean. Fields with no @SerializedName, such as vouchers, secondaryId
 * and sessionToken, are filled through setters. getFilteredVouchers picks vouchers from that list
 * by active state and value type.
 */
package com.priberia.buzz_car.entities;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User extends BaseObject {
    public String secondaryId;
    /**
     * Gson skips transient fields by default, so a User built from or written to JSON never
     * carries this token; setSessionToken puts it back.
     */
    public transient String sessionToken;
    @Expose
    @SerializedName("AddressCity")
    private String addressCity;
    @Expose
    @SerializedName("AddressStreetAndNumber")
    private String addressStreetNumber;
    @Expose
    @SerializedName("AddressCountryCode")
    private String addressCountryCode;
    /**
     * Starts at "0", so a reply without ActiveVouchers keeps it; an explicit JSON null still
     * overwrites it, which getActiveVouchers covers.
     */
    @Expose
    @SerializedName("ActiveVouchers")
    private String activeVouchers = "0";
    /**
     * Read from the JSON key userId; getAuthToken and setAuthToken work on this same value.
     */
    @Expose
    @SerializedName("userId")
    private String authToken;
    @Expose
    @SerializedName("CrmGuid")
    private String crmGuid;
    @Expose
    @SerializedName("BirthDate")
    private String dateOfBirth;
    @Expose
    @SerializedName("DriverMail")
    private String email;
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    /**
     * Text flag; isForeign counts only the exact value "1".
     */
    @Expose
    @SerializedName("foreign")
    private String foreign;
    @Expose
    @SerializedName("IdNumber")
    private String idNumber;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("DrivingLicense")
    private String licenseNumber;
    @Expose
    @SerializedName("DrivingLicenseYear")
    private String licenseYear;
    @Expose
    @SerializedName("DrivingLicenseExpireDate")
    private String licenseExpirationDate;
    @Expose
    @SerializedName("LicenseIssueYear")
    private String licenseIssueYear;
    /**
     * Primitive int, so an absent statusCode reads as 0.
     */
    @Expose
    @SerializedName("statusCode")
    private int statusCode;
    @Expose
    @SerializedName("CellularPhone")
    private String phone;
    @Expose
    @SerializedName("uuid_token")
    private String uuidToken;

    /**
     * Raw list with no JSON key; getFilteredVouchers casts its elements to Voucher, so any other
     * element type throws ClassCastException there.
     */
    public List vouchers;
    @Expose
    @SerializedName("late")
    private boolean isLate;
    @Expose
    @SerializedName("delayed")
    private boolean isDelayed;
    @Expose
    @SerializedName("validCreditCard")
    private int validCreditCard;
    @Expose
    @SerializedName("otp_uuid_token")
    private String otpUuidToken;
    @Expose
    @SerializedName("DriverToken")
    private String driverToken;
    @Expose
    @SerializedName("PushToken")
    private String pushToken;
    /**
     * Both signed-document markers are ints that read as 0 when absent, as do the two mail flags
     * below.
     */
    @Expose
    @SerializedName("DriverLastSignedContractDocDC")
    private int driverLastSignedContractDocDC;
    @Expose
    @SerializedName("DriverLastSignedTermsOfUseDocTU")
    private int driverLastSignedTermsOfUseDocTU;
    @Expose
    @SerializedName("PassportCountryCode")
    private String passportCountryCode;
    @Expose
    @SerializedName("PassportExpireDate")
    private String passportExpireDate;
    @Expose
    @SerializedName("AllowCommercialMail")
    private int commercialMailing;
    @Expose
    @SerializedName("AllowInvoiceMail")
    private int invoiceMailing;
    @Expose
    @SerializedName("NextReservationDate")
    private String nextReservationDate;
    @Expose
    @SerializedName("OperationName")
    private String operationName;

    public User() {
    }



    /**
     * address fills addressStreetNumber, city fills addressCity and birthDate fills dateOfBirth;
     * email, every token and the other fields keep their defaults.
     */
    public User(String idNumber, String firstname, String lastname, String address, String city, String phone,
                String licenseNumber, String licenseExpirationDate, String birthDate, String licenseIssueYear,
                String PassportCountryCode, String PassportExpireDate) {
        this.idNumber = idNumber;
        firstName = firstname;
        lastName = lastname;
        addressStreetNumber = address;
        addressCity = city;
        this.phone = phone;
        this.licenseNumber = licenseNumber;
        this.licenseExpirationDate = licenseExpirationDate;
        dateOfBirth = birthDate;
        this.licenseIssueYear = licenseIssueYear;
        passportCountryCode = PassportCountryCode;
        passportExpireDate = PassportExpireDate;
    }

    /**
     * True only for exactly "1"; null, "0" and "true" all give false.
     */
    public boolean isForeign(){
        return foreign != null && foreign.equals("1");
    }

    /**
     * Same result as isForeign; both read the one foreign flag.
     */
    public boolean isTourist() {
        return isForeign();
    }

    public boolean isLate() {
        return isLate;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressStreetNumber(String addressStreetNumber) {
        this.addressStreetNumber = addressStreetNumber;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDriverLastSignedContractDocDC(int driverLastSignedContractDocDC) {
        this.driverLastSignedContractDocDC = driverLastSignedContractDocDC;
    }

    public void setDriverToken(String driverToken) {
        this.driverToken = driverToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLicenseExpirationDate(String licenseExpirationDate) {
        this.licenseExpirationDate = licenseExpirationDate;
    }

    public void setOtpUuidToken(String otpUuidToken) {
        this.otpUuidToken = otpUuidToken;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUuidToken(String uuidToken) {
        this.uuidToken = uuidToken;
    }

    public void setValidCreditCard(int validCreditCard) {
        this.validCreditCard = validCreditCard;
    }

    public void setVouchers(List vouchers) {
        this.vouchers = vouchers;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressStreetNumber() {
        return addressStreetNumber;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getCrmGuid() {
        return crmGuid;
    }

    /**
     * Never returns null: a missing birth date comes back as the literal "1950", so a null check
     * cannot tell it from a real value.
     */
    public String getDateOfBirth() {
        if (dateOfBirth != null) {
            return dateOfBirth;
        } else {
            return "1950";
        }
    }

    public int getDriverLastSignedContractDocDC() {
        return driverLastSignedContractDocDC;
    }

    public int getDriverLastSignedTermsOfUseDocTU() {
        return driverLastSignedTermsOfUseDocTU;
    }

    public String getDriverToken() {
        return driverToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Strips hyphens just like Ocr.getIdNumber, so "12-34" becomes "1234"; the stored value keeps
     * them.
     */
    public String getIdNumber() {
        if (idNumber != null) {
            return idNumber.replaceAll("-", "");
        } else {
            return null;
        }
    }

    public String getLastName() {
        return lastName;
    }

    public String getLicenseExpirationDate() {
        return licenseExpirationDate;
    }

    public String getLicenseIssueYear() {
        return licenseIssueYear;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getNextReservationDate() {
        return nextReservationDate;
    }

    public void setNextReservationDate(String nextReservationDate) {
        this.nextReservationDate = nextReservationDate;
    }

    public String getOperationName() {
        return operationName;
    }

    /**
     * Gives "0" when the field was set to null, so callers always get text.
     */
    public String getActiveVouchers() {
        if (activeVouchers == null) {
            return "0";
        }
        return activeVouchers;
    }

    public String getOtpUuidToken() {
        return otpUuidToken;
    }

    public String getPassportCountryCode() {
        return passportCountryCode;
    }

    public String getPassportExpireDate() {
        return passportExpireDate;
    }

    public String getPhone() {
        return phone;
    }

    public String getUuidToken() {
        return uuidToken;
    }

    public int getValidCreditCard() {
        return validCreditCard;
    }

    /**
     * Builds a new list and leaves vouchers untouched. The first pass keeps vouchers whose
     * getActive() is 1 when active is true, or 0 when it is false; no other getActive() value is
     * ever kept. A null or empty list yields an empty result.
     */
    public List getFilteredVouchers(boolean active, boolean removeCreditVouchers) {
        List result = new ArrayList();
        if (vouchers != null && vouchers.size() > 0){
            for (Voucher voucher : (List< Voucher >) vouchers) {
                if(   voucher.getActive() == 1 && active  ){
                    result.add(voucher);
                }else if (  voucher.getActive() == 0 && !active  ){
                    result.add(voucher);
                }
            }
        }

        // Removes each value voucher from the result; List.remove matches by equals and drops one
        // match per call. Example: A (active 1, value), B (active 1) and C (active 0) with both
        // flags true give [A, B] after the first pass and [B] here.
        if (removeCreditVouchers){
            if (vouchers != null && vouchers.size() > 0){
                for (Voucher voucher : (List< Voucher >) vouchers) {
                    if( voucher.isValueVoucher() ){
                        result.remove(voucher);
                    }
                }
            }
        }


        return result;
    }

    public boolean isDelayed() {
        return isDelayed;
    }
}

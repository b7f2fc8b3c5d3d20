/*
 * Models the JSON reply of a scan as a tree that Gson fills by serialized names. A top-level
 * success flag and uuid_token wrap Data, whose results block holds a face score, liveness data and
 * two blocks of document text fields under the keys ocr and ocr2. Every flag named success is kept
 * as a String, not a boolean, so callers compare text. Ocr adds getters that split the raw address
 * into street, house number and city with regular expressions. Setters let code overwrite parsed
 * values, and each nested class implements Serializable, so a whole result can go through Java
 * serialization.
 */
package com.priberia.buzz_car.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanovateResult implements Serializable {
    @Expose
    @SerializedName("data")
    private Data data;
    /**
     * Top-level success text; Data carries its own separate success field.
     */
    @Expose
    @SerializedName("success")
    private String success;
    @Expose
    @SerializedName("uuid_token")
    private String uuidToken;

    public Data getData() {
        return data;
    }

    public String getSuccess() {
        return success;
    }

    public String getUuidToken() {
        return uuidToken;
    }

    /**
     * Holds the error fields and the block of results.
     */
    public static class Data implements Serializable {
        @Expose
        @SerializedName("errorCode")
        private String errorCode;
        @Expose
        @SerializedName("errorMessage")
        private String errorMessage;
        /**
         * Filled from the plural key results; getResult returns null when that key is absent.
         */
        @Expose
        @SerializedName("results")
        private Result result;
        @Expose
        @SerializedName("success")
        private String success;

        public String getErrorMessage() {
            return errorMessage;
        }

        public Result getResult() {
            return result;
        }


        /**
         * ocr and ocr2 share the Ocr type, so both decode the same keys, and either is null if its
         * key is missing.
         */
        public static class Result implements Serializable {
            @Expose
            @SerializedName("face")
            private Face face;
            @Expose
            @SerializedName("liveness")
            private Liveness liveness;
            @Expose
            @SerializedName("ocr")
            private Ocr ocr;
            @Expose
            @SerializedName("ocr2")
            private Ocr ocr2;

            public Face getFace() {
                return face;
            }

            public Liveness getLiveness() {
                return liveness;
            }

            public Ocr getOcr() {
                return ocr;
            }

            public Ocr getOcr2() {
                return ocr2;
            }


            /**
             * Lets code replace the face block after parsing, for example with a Face filled
             * through its own setters.
             */
            public void setFace(Face face) {
                this.face = face;
            }

            /**
             * Several pairs hold the same kind of value under different keys, such as dateOfBirth
             * and dob, and expirationDate and expiryDate; each is stored as received and never
             * merged.
             */
            public static class Ocr implements Serializable {
                @Expose
                @SerializedName("address")
                private String address;
                @Expose
                @SerializedName("AddressCountryCode")
                private String addressCountryCode;
                @Expose
                @SerializedName("country")
                private String country;
                @Expose
                @SerializedName("country_code")
                private String countryCode;
                @Expose
                @SerializedName("dateOfBirth")
                private String dateOfBirth;
                @Expose
                @SerializedName("dob")
                private String dob;
                @Expose
                @SerializedName("docType")
                private String docType;
                @Expose
                @SerializedName("documentNumber")
                private String documentNumber;
                @Expose
                @SerializedName("expirationDate")
                private String expirationDate;
                @Expose
                @SerializedName("expiryDate")
                private String expiryDate;
                @Expose
                @SerializedName("faceImage")
                private String faceImage;
                @Expose
                @SerializedName("firstName")
                private String firstName;
                @Expose
                @SerializedName("frontImage")
                private String frontImage;
                @Expose
                @SerializedName("idNumber")
                private String idNumber;
                @Expose
                @SerializedName("issueDate")
                private String issueDate;
                @Expose
                @SerializedName("issuingDate")
                private String issuingDate;
                @Expose
                @SerializedName("lastName")
                private String lastName;
                @Expose
                @SerializedName("licenseIssueYear")
                private String licenseIssueYear;
                public String placeOfIssue;
                public String placeOfBirth;

                @Expose
                @SerializedName("PassportExpireDate")
                private String passportExpireDate;
                @Expose
                @SerializedName("success")
                private String success;

                public void setLicenseIssueYear(String licenseIssueYear) {
                    this.licenseIssueYear = licenseIssueYear;
                }

                public String getAddress() {
                    return address;
                }

                /**
                 * Takes the text after the first run of digits followed by a space. Example: "Main
                 * Street 12 Springfield" splits on "12 " into ["Main Street ", "Springfield"],
                 * giving "Springfield". With no such run there is one piece and null comes back;
                 * with "A 1 B 2 C" only "B" is returned.
                 */
                public String getCity() {
                    if (address == null) {
                        return null;
                    }

                    String[] split = address.trim().split("\\d+ ");
                    if (split.length < 2) {
                        return null;
                    }
                    return split[1].trim();
                }

                public String getHouseNumber() {
                    if (address == null) {
                        return null;
                    }
                    // Splits on every character that is not a digit or a dot; String.split drops
                    // trailing empty pieces, so the last element is the last run of digits and
                    // dots, "12" for "Main Street 12 Springfield". An address without digits
                    // leaves only empty pieces, all dropped, so the array is empty and null is
                    // returned.
                    String[] split = address.trim().split("[^\\d.]");
                    if (split.length == 0) {
                        return null;
                    }
                    return split[split.length - 1].trim();
                }

                /**
                 * Text before the first digits-plus-space run: "Main Street 12 Springfield" gives
                 * "Main Street". With no such run the whole trimmed address comes back, and "12
                 * Main" gives "".
                 */
                public String getStreetName() {
                    if (address == null) {
                        return null;
                    }

                    String[] split = address.trim().split("\\d+ ");
                    if (split.length == 0) {
                        return null;
                    }
                    return split[0].trim();
                }

                /**
                 * Joins the two getters with a space, so "Main Street 12 Springfield" gives "Main
                 * Street 12". A null address returns null; an address without digits returns the
                 * street name alone.
                 */
                public String getStreetAndNumber() {
                    String streetName = getStreetName();
                    String houseNumber = getHouseNumber();
                    if (houseNumber == null) {
                        return streetName;
                    }
                    return streetName + " " + houseNumber;
                }


                public String getCountry() {
                    return country;
                }

                public String getCountryCode() {
                    return countryCode;
                }

                public String getDateOfBirth() {
                    return dateOfBirth;
                }

                public String getDob() {
                    return dob;
                }

                public String getDocumentNumber() {
                    return documentNumber;
                }

                public String getExpirationDate() {
                    return expirationDate;
                }

                public String getExpiryDate() {
                    return expiryDate;
                }

                public String getFaceImage() {
                    return faceImage;
                }

                /** Path of the face image saved to a file on this device (AppUtil.saveScanResult); not sent. */
                private String portraitImage;

                public String getPortraitImage() {
                    return portraitImage;
                }

                public void setPortraitImage(String portraitImage) {
                    this.portraitImage = portraitImage;
                }

                public String getFirstName() {
                    return firstName;
                }

                public String getFrontImage() {
                    return frontImage;
                }

                /**
                 * Strips every hyphen, so "12-345-6" becomes "123456"; the stored value keeps them
                 * and each call redoes the replace.
                 */
                public String getIdNumber() {
                    if (idNumber != null) {
                        return idNumber.replaceAll("-", "");
                    }
                    return null;
                }

                public String getLastName() {
                    return lastName;
                }

                public String getLicenseIssueYear() {
                    return licenseIssueYear;
                }

                public String getSuccess() {
                    return success;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPlaceOfBirth(String placeOfBirth) {
                    this.placeOfBirth = placeOfBirth;
                }

                public void setAddressCountryCode(String addressCountryCode) {
                    this.addressCountryCode = addressCountryCode;
                }

                public void setPlaceOfIssue(String placeOfIssue) {
                    this.placeOfIssue = placeOfIssue;
                }

                public void setDateOfBirth(String dateOfBirth) {
                    this.dateOfBirth = dateOfBirth;
                }

                public void setFrontImage(String frontImage) {
                    this.frontImage = frontImage;
                }

                public void setIdNumber(String idNumber) {
                    this.idNumber = idNumber;
                }
            }

            /**
             * Declared without static, so Java code can only create it through an enclosing Result
             * instance.
             */
            public class Liveness implements Serializable {
                @Expose
                @SerializedName("faceImage")
                private String faceImage;
                @Expose
                @SerializedName("frameImage")
                private String frameImage;
                @Expose
                @SerializedName("success")
                private String success;
                @Expose
                @SerializedName("video")
                private String video;

                public String getFaceImage() {
                    return faceImage;
                }

                public String getSuccess() {
                    return success;
                }

                public void setFrameImage(String frameImage) {
                    this.frameImage = frameImage;
                }

                public void setVideo(String video) {
                    this.video = video;
                }
            }

            /**
             * score is a primitive double, so a reply without that key reads as 0.0, not null.
             */
            public static class Face implements Serializable {
                @Expose
                @SerializedName("score")
                private double score;
                @Expose
                @SerializedName("success")
                private String success;

                public double getScore() {
                    return score;
                }

                public String getSuccess() {
                    return success;
                }

                public void setScore(double score) {
                    this.score = score;
                }

                public void setSuccess(String success) {
                    this.success = success;
                }
            }
        }
    }

}

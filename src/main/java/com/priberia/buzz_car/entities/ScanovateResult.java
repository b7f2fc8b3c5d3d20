package com.priberia.buzz_car.entities;

import java.io.Serializable;

import sf.a_2;
import sf.c_2;

/**
 * Scanovate result as a tree: Data holds the error fields and a Result with face, liveness and two
 * OCR blocks. Every nested class is Serializable, so the whole tree serializes as one object, and
 * any field type added to it must be Serializable too.
 */
public class ScanovateResult implements Serializable {
    @a_2
    @c_2("data")
    private Data data;
    /**
     * success is text here and in each nested block, not a boolean, so checks compare strings.
     */
    @a_2
    @c_2("success")
    private String success;
    @a_2
    @c_2("uuid_token")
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

    public static class Data implements Serializable {
        @a_2
        @c_2("errorCode")
        private String errorCode;
        @a_2
        @c_2("errorMessage")
        private String errorMessage;
        @a_2
        @c_2("results")
        private Result result;
        @a_2
        @c_2("success")
        private String success;

        public String getErrorMessage() {
            return errorMessage;
        }

        public Result getResult() {
            return result;
        }


        public static class Result implements Serializable {
            @a_2
            @c_2("face")
            private Face face;
            @a_2
            @c_2("liveness")
            private Liveness liveness;
            @a_2
            @c_2("ocr")
            private Ocr ocr;
            /**
             * ocr2 has the same Ocr type as ocr, so both blocks share the address parsing below.
             */
            @a_2
            @c_2("ocr2")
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


            public void setFace(Face face) {
                this.face = face;
            }

            /**
             * Some values come in pairs under different names: dateOfBirth/dob,
             * expirationDate/expiryDate and issueDate/issuingDate. Each getter returns only its
             * own field and never falls back to its pair.
             */
            public static class Ocr implements Serializable {
                @a_2
                @c_2("address")
                private String address;
                @a_2
                @c_2("AddressCountryCode")
                private String addressCountryCode;
                @a_2
                @c_2("country")
                private String country;
                @a_2
                @c_2("country_code")
                private String countryCode;
                @a_2
                @c_2("dateOfBirth")
                private String dateOfBirth;
                @a_2
                @c_2("dob")
                private String dob;
                @a_2
                @c_2("docType")
                private String docType;
                @a_2
                @c_2("documentNumber")
                private String documentNumber;
                @a_2
                @c_2("expirationDate")
                private String expirationDate;
                @a_2
                @c_2("expiryDate")
                private String expiryDate;
                @a_2
                @c_2("faceImage")
                private String faceImage;
                @a_2
                @c_2("firstName")
                private String firstName;
                @a_2
                @c_2("frontImage")
                private String frontImage;
                @a_2
                @c_2("idNumber")
                private String idNumber;
                @a_2
                @c_2("issueDate")
                private String issueDate;
                @a_2
                @c_2("issuingDate")
                private String issuingDate;
                @a_2
                @c_2("lastName")
                private String lastName;
                @a_2
                @c_2("licenseIssueYear")
                private String licenseIssueYear;
                public String placeOfIssue;
                public String placeOfBirth;

                @a_2
                @c_2("PassportExpireDate")
                private String passportExpireDate;
                @a_2
                @c_2("success")
                private String success;

                public void setLicenseIssueYear(String licenseIssueYear) {
                    this.licenseIssueYear = licenseIssueYear;
                }

                public String getAddress() {
                    return address;
                }

                /**
                 * Returns the text after the first run of digits followed by a space, up to the
                 * next such run. "Herzl 12 Haifa" splits into "Herzl " and "Haifa", giving
                 * "Haifa". Returns null when there is no such run, e.g. "Herzl 12" with nothing
                 * after the number.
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

                /**
                 * Splits on every character that is not a digit or dot. Trailing empty pieces are
                 * dropped, so the last piece is the last run of digits and dots: "Herzl 12 Haifa"
                 * gives "12". With no digits at all the array is empty and null comes back; an
                 * empty address gives "".
                 */
                public String getHouseNumber() {
                    if (address == null) {
                        return null;
                    }
                    String[] split = address.trim().split("[^\\d.]");
                    if (split.length == 0) {
                        return null;
                    }
                    return split[split.length - 1].trim();
                }

                /**
                 * Returns the text before the first digits-and-space run, trimmed: "Herzl 12
                 * Haifa" gives "Herzl". Without such a run the whole trimmed address comes back;
                 * "12 Haifa" gives "".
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
                 * Built from the two parsers above, so the city is left out: "Herzl 12 Haifa"
                 * gives "Herzl 12".
                 */
                public String getStreetAndNumber() {
                    return getStreetName() + " " + getHouseNumber();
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

                public String getFirstName() {
                    return firstName;
                }

                public String getFrontImage() {
                    return frontImage;
                }

                /**
                 * Hyphens are removed, so "123-456-78" gives "12345678"; null stays null.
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
             * Unlike its siblings this class is not static, so each instance holds its enclosing
             * Result, and that Result is serialized along with it.
             */
            public class Liveness implements Serializable {
                @a_2
                @c_2("faceImage")
                private String faceImage;
                @a_2
                @c_2("frameImage")
                private String frameImage;
                @a_2
                @c_2("success")
                private String success;
                @a_2
                @c_2("video")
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
             * score is a primitive, so an unset value reads as 0.0 rather than null.
             */
            public static class Face implements Serializable {
                @a_2
                @c_2("score")
                private double score;
                @a_2
                @c_2("success")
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

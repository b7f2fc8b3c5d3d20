/*
 * Maps a passport OCR response onto nested static classes that follow the JSON path
 * res.data.results. Two parallel blocks, ocr and ocr2, share the Ocr type. It extends
 * BaseResponseV2, and none of its nested levels declares a getter.
 */
package com.priberia.buzz_car.entities;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *     Scanovate OCR result data for a passport
 */
public class ScanovatePassportResult extends BaseResponseV2 {

    @Expose
    @SerializedName("res") private Res res;
    public static class Res {
        @Expose
        @SerializedName("data") private Data data;

        public static class Data {
            @Expose
            @SerializedName("results") private Results results;

            public static class Results {
                /**
                 * ocr2 and ocr have the same shape, and each is null when its key is missing.
                 */
                @Expose
                @SerializedName("ocr2") private Ocr ocr2;
                @Expose
                @SerializedName("ocr") private Ocr ocr;

                public static class Ocr {
                    @Expose
                    @SerializedName("firstName") private String firstName;
                    @Expose
                    @SerializedName("docType") private String docType;
                    @Expose
                    @SerializedName("country_code") private String countryCode;
                    @Expose
                    @SerializedName("country") private String country;
                    @Expose
                    @SerializedName("documentNumber") private String documentNumber;
                    /**
                     * expiryDate and expirationDate come from two separate keys into two fields;
                     * whichever is absent stays null.
                     */
                    @Expose
                    @SerializedName("expiryDate") private String expiryDate;
                    @Expose
                    @SerializedName("expirationDate") private String expirationDate;
                    /**
                     * Primitive, so a missing success key parses as false.
                     */
                    @Expose
                    @SerializedName("success") private boolean success;
                    /**
                     * dob and dateOfBirth are likewise two separate keys kept in separate fields.
                     */
                    @Expose
                    @SerializedName("dob") private String dob;
                    @Expose
                    @SerializedName("address") private String address;
                    @Expose
                    @SerializedName("idNumber") private String idNumber;
                    @Expose
                    @SerializedName("lastName") private String lastName;
                    @Expose
                    @SerializedName("dateOfBirth") private String dateOfBirth;
                    /**
                     * faceImage and frontImage keep the image fields as raw strings; nothing here
                     * decodes them.
                     */
                    @Expose
                    @SerializedName("faceImage") private String faceImage;
                    @Expose
                    @SerializedName("frontImage") private String frontImage;
                }
            }
        }
    }
}

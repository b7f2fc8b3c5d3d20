/*
 * Maps a liveness check result. It holds a success flag, a score and a threshold, a processing
 * time and an array of errors, each with a code, a message and an image string. Unlike the other
 * replies here, it extends no base class.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyLivenessResponse {

    @SerializedName("success")
    @Expose
    private boolean success;
    /**
     * The JSON key "caseId" is stored in the field named id.
     */
    @SerializedName("caseId")
    @Expose
    private String id;
    @SerializedName("score")
    @Expose
    private double score;
    @SerializedName("threshold")
    @Expose
    private double threshold;
    @SerializedName("processingTime")
    @Expose
    private long processingTime;
    @SerializedName("errors")
    @Expose
    private Error[] errors;

    public class Error {
        @SerializedName("code")
        @Expose
        private int code;
        @SerializedName("message")
        @Expose
        private String message;

        @SerializedName("image")
        @Expose
        private String image;
    }
}

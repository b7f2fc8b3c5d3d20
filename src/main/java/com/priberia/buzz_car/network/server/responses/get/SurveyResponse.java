/*
 * Reads a "res" object whose capitalized "Url" key gives the survey link. Callers chain
 * getSurveyUrl().getUrl(), which needs "res" to have been present in the reply.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurveyResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    SurveyUrl surveyUrl;

    public SurveyResponse() {
    }

    public SurveyUrl getSurveyUrl() {
        return surveyUrl;
    }


    public static class SurveyUrl {
        @Expose
        @SerializedName("Url")
        String url;


        public String getUrl() {
            return url;
        }
    }
}

package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class SurveyResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    SurveyUrl surveyUrl;

    public SurveyResponse() {
    }

    /**
     * May return null, so check the result before calling getUrl on it.
     */
    public SurveyUrl getSurveyUrl() {
        return surveyUrl;
    }


    public static class SurveyUrl {
        @a_2
        @c_2("Url")
        String url;


        public String getUrl() {
            return url;
        }
    }
}

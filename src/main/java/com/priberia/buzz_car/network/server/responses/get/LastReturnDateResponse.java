package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class LastReturnDateResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private LastReturnDate res;

    public LastReturnDate getRes() {
        return res;
    }



    /**
     * Static nested holder. The return date and the status stay raw strings with no parsing here,
     * so callers interpret their formats.
     */
    public static class LastReturnDate{
        @a_2
        @c_2("LastReturnDate")
        private String lastReturnDate;
        @a_2
        @c_2("Status")
        private String status;

        public String getLastReturnDate() {
            return lastReturnDate;
        }

        public String getStatus() {
            return status;
        }
    }

}

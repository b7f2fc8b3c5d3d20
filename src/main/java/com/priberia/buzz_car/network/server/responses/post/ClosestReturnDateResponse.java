package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class ClosestReturnDateResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private res res;

    /**
     * Returns the nested holder, which may be null. The date inside is a raw string.
     */
    public res getRes() {
        return res;
    }

    public static class res {
        @a_2
        @c_2("ClosestReturnDate")
        public String closestReturnDate;

        public String getClosestReturnDate() {
            return closestReturnDate;
        }
    }
}

package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class LockCarResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private res res;

    public LockCarResponse() {
    }

    public LockCarResponse(res res) {
        this.res = res;
    }

    /**
     * Non-static inner class with public coordinates and no getter on the outer response. Its
     * instances need an enclosing LockCarResponse.
     */
    public class res {

        @a_2
        @c_2("longitude")
        public String longitude;
        @a_2
        @c_2("latitude")
        public String latitude;
    }
}

package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

/**
 * Holds only an int id with no getter; it stays 0 when unassigned.
 */
public class SignContractResponse extends BaseResponseV2 {

    @a_2
    @c_2("id")
    private int id;

}

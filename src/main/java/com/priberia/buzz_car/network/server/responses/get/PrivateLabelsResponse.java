package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.PrivateLabel;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import sf.a_2;
import sf.c_2;

public class PrivateLabelsResponse extends BaseResponseV2 {
    @a_2
    @c_2("res")
    private List<PrivateLabel> privateLabel;

    /**
     * Raw List of PrivateLabel, returned as stored; null when never assigned.
     */
    public List getPrivateLabel() {
        return privateLabel;
    }


}

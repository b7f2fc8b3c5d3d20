package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.Faq;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import sf.a_2;
import sf.c_2;

public class FaqResponse extends BaseResponseV2 {
    @a_2
    @c_2("res")
    private List<Faq> faq;

    /**
     * Raw List of Faq entries, returned as stored; null if never assigned.
     */
    public List getFaq() {
        return faq;
    }
}

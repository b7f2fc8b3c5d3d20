package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class GetUserResponse extends BaseResponseV2 {
    @a_2
    @c_2("res")
    private User user;


    /**
     * Returns the stored User object itself; null when never assigned.
     */
    public User getUser() {
        return user;
    }
}

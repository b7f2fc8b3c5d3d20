package com.priberia.buzz_car.entities;

import sf.a_2;
import sf.c_2;

public class Setting extends BaseObject {
    @a_2
    @c_2("description")
    private String description;
    @a_2
    @c_2("key")
    private String key;
    @a_2
    @c_2("value")
    private String value;

    /**
     * Only key and value are exposed; description has no getter.
     */
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

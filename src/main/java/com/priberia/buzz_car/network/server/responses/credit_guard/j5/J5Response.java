/*
 * Simple XML root for an "ashrait" reply whose optional "response" child becomes J5ResponseBody.
 * getBody returns null when that child is absent.
 */
package com.priberia.buzz_car.network.server.responses.credit_guard.j5;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ashrait", strict = false)
public class J5Response implements Serializable {
    @Element(name = "response", required = false)
    private J5ResponseBody body;

    public J5ResponseBody getBody() {
        return body;
    }
}

/*
 * Simple XML mapping of the getSessionId element: a session id, its expiration and a reuse flag,
 * all kept as strings. Only the id has a getter.
 */
package com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id;

import com.google.gson.Gson;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "getSessionId", strict = false)
public class Session {

    @Element(name = "sessionId", required = false)
    private String sessionId;

    @Element(name = "sessionExpiration", required = false)
    private String sessionExpiration;

    @Element(name = "sessionReUse", required = false)
    private String sessionReUse;

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Creates a new Gson on each call and writes the non-null fields as JSON.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

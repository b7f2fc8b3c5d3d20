package com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML root for an "ashrait" document whose "response" child is parsed into
 * CreateSessionIdResponseBody. strict = false skips elements that are not mapped, and getBody
 * returns null when the response element is missing.
 */
@Root(name = "ashrait", strict = false)
public class CreateSessionIdResponse implements Serializable {

    @Element(name = "response", required = false)
    private CreateSessionIdResponseBody body;

    public CreateSessionIdResponseBody getBody() {
        return body;
    }
}

/*
 * Simple XML mapping of the "response" element of a session-id reply. It holds status fields such
 * as result and message, plus the nested getSessionId element parsed into Session. Every element
 * is optional and strict = false ignores elements that are not mapped, so each getter may return
 * null.
 */
package com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class CreateSessionIdResponseBody {

    @Element(name = "command", required = false)
    private String command;

    @Element(name = "dateTime", required = false)
    private String dateTime;

    @Element(name = "requestId", required = false)
    private String requestId;

    /**
     * A primitive int, so an absent tranId leaves 0, while non-numeric text makes the parse fail.
     */
    @Element(name = "tranId", required = false)
    private int tranId;

    @Element(name = "result", required = false)
    private String result;

    @Element(name = "message", required = false)
    private String message;

    @Element(name = "userMessage", required = false)
    private String userMessage;

    @Element(name = "additionalInfo", required = false)
    private String additionalInfo;

    @Element(name = "version", required = false)
    private String version;

    @Element(name = "language", required = false)
    private String language;

    /**
     * Filled from the getSessionId child element through Session's own mapping, and null when the
     * reply has no such element.
     */
    @Element(name = "getSessionId", required = false)
    private Session session;

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public Session getSession(){
        return session;
    }
}

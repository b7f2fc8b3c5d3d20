/*
 * Simple XML mapping of the response element of a deal reply. It carries the same status fields as
 * the session reply plus a nested doDeal element parsed into Deal. Every element is optional and
 * strict = false skips elements that are not mapped. Only doDeal, message and result have getters,
 * and each returns null when its element is absent.
 */
package com.priberia.buzz_car.network.server.responses.credit_guard.j5;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class J5ResponseBody implements Serializable {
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
     * Parsed from the doDeal child through Deal's own mapping, and null when the reply has no deal
     * element.
     */
    @Element(name = "doDeal", required = false)
    private Deal doDeal;

    public Deal getDoDeal() {
        return doDeal;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }
}

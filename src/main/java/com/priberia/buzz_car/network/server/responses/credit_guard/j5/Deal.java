/*
 * Simple XML mapping of the doDeal element of a card transaction reply, with every field optional
 * and held as a String. The @Keep marks tell the Android shrinker to retain these members so that
 * reflective XML parsing can still find them. terminalNumber carries @Keep on its getter and
 * setter, not on the field. Callers read the parsed values through the getters,
 * getForeignIndicator turns creditCompany into a "1"/"0" flag, and toString dumps the whole object
 * as JSON through Gson.
 */
package com.priberia.buzz_car.network.server.responses.credit_guard.j5;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.priberia.buzz_car.entities.BaseObject;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "doDeal", strict = false)
public class Deal extends BaseObject {

    @Element(name = "authNumber", required = false)
    @Keep
    private String authNumber;

    @Element(name = "authSource", required = false)
    @Keep
    private String authSource;

    @Element(name = "cardAcquirer", required = false)
    @Keep
    private String cardAcquirer;

    @Element(name = "cardBin", required = false)
    @Keep
    private String cardBin;

    @Element(name = "cardBrand", required = false)
    @Keep
    private String cardBrand;

    @Element(name = "cardExpiration", required = false)
    @Keep
    private String cardExpiration;

    @Element(name = "cardId", required = false)
    @Keep
    private String cardId;

    @Element(name = "cardLength", required = false)
    @Keep
    private String cardLength;

    @Element(name = "cardMask", required = false)
    @Keep
    private String cardMask;

    @Element(name = "cardNo", required = false)
    @Keep
    private String cardNo;

    @Element(name = "cardType", required = false)
    @Keep
    private String cardType;

    @Element(name = "cavv", required = false)
    @Keep
    private String cavv;

    @Element(name = "cgUid", required = false)
    @Keep
    private String cgUid;

    @Element(name = "commReason", required = false)
    @Keep
    private String commReason;

    @Element(name = "creditCompany", required = false)
    @Keep
    private String creditCompany;

    @Element(name = "creditType", required = false)
    @Keep
    private String creditType;

    @Element(name = "currency", required = false)
    @Keep
    private String currency;

    @Element(name = "cvvStatus", required = false)
    @Keep
    private String cvvStatus;

    @Element(name = "fileNumber", required = false)
    @Keep
    private String fileNumber;

    @Element(name = "idStatus", required = false)
    @Keep
    private String idStatus;

    @Element(name = "intIn", required = false)
    @Keep
    private String intIn;

    @Element(name = "intOt", required = false)
    @Keep
    private String intOt;

    @Element(name = "terminalNumber", required = false)
    private String terminalNumber;

    @Element(name = "serviceCode", required = false)
    @Keep
    private String serviceCode;

    @Element(name = "slaveTerminalNumber", required = false)
    @Keep
    private String slaveTerminalNumber;

    @Element(name = "slaveTerminalSequence", required = false)
    @Keep
    private String slaveTerminalSequence;

    @Element(name = "starTotal", required = false)
    @Keep
    private String starTotal;

    @Element(name = "status", required = false)
    @Keep
    private String status;

    @Element(name = "statusText", required = false)
    @Keep
    private String statusText;

    @Element(name = "supplierNumber", required = false)
    @Keep
    private String supplierNumber;

    @Element(name = "total", required = false)
    @Keep
    private String total;

    @Element(name = "transactionCode", required = false)
    @Keep
    private String transactionCode;

    @Element(name = "transactionType", required = false)
    @Keep
    private String transactionType;

    @Element(name = "user", required = false)
    @Keep
    private String user;

    @Element(name = "validation", required = false)
    @Keep
    private String validation;

    /**
     * Plain getters; each returns null when its element was absent or the body held no doDeal.
     */
    public String getAuthNumber() { return authNumber; }
    public String getCardAcquirer() { return cardAcquirer; }
    public String getCardBrand() { return cardBrand; }
    public String getCardId() { return cardId; }
    public String getCgUid() { return cgUid; }
    public String getStatus() { return status; }
    public String getTotal() { return total; }
    public String getTransactionCode() { return transactionCode; }
    /**
     * Returns "1" only when creditCompany equals "Foreign" exactly, case included, and "0"
     * otherwise, including when it is null. For example, "Foreign" gives "1" while "foreign" or a
     * missing element gives "0".
     */
    public String getForeignIndicator(){ return (creditCompany != null && creditCompany.equals("Foreign") ? "1" : "0");}
    
    /**
     * The setter lets callers replace the parsed terminal number after parsing.
     */
    @Keep
    public String getTerminalNumber() { return terminalNumber; }

    @Keep
    public void setTerminalNumber(String terminalNumber) { this.terminalNumber = terminalNumber; }

    /**
     * Creates a new Gson on each call and writes every non-null field as JSON, including card data
     * such as cardNo and cardMask whenever those were parsed.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

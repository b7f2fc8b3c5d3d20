/*
 * Carries the receipt history parsed from the "res" array, returned by getReceiptHistory as a raw
 * List. The field is package-private, so code in this package can also read it directly.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.ReceiptHistory;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiptHistoryResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    List<ReceiptHistory> receiptHistory;

    public List getReceiptHistory(){
        return receiptHistory;
    }
}

package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.ReceiptHistory;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import sf.a_2;
import sf.c_2;

public class ReceiptHistoryResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    List<ReceiptHistory> receiptHistory;

    /**
     * Raw List of ReceiptHistory. The field is package-private, so code in the same package can
     * also reach it directly.
     */
    public List getReceiptHistory(){
        return receiptHistory;
    }
}

package com.sm.shurjopaysdk.api;

import com.sm.shurjopaysdk.model.TransactionInfo;

import l.y.d_2;
import l.y.e_2;
import l.y.h_2;
import l.y.l_2;
import l.y.q;

public interface ApiService {

    /**
     * Sends spdata to sp-data.php, and the response body comes back as a String.
     */
    @d_2
    @l_2("sp-data.php")
    l.b<String> getHtmlForm(@l.y.b("spdata") String spdata);

    /**
     * Looks up one transaction by txid, passing the token under the name Authorization.
     */
    @e_2("v1/search")
    l.b<TransactionInfo> getTransactionInfo(@h_2("Authorization") String token,
                                            @q("txid") String transactionId);
}

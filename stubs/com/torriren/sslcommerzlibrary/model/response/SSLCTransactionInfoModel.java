// Stand-in for the SSLCommerz SDK's SSLCTransactionInfoModel (obfuscated in the app as
// com.torriren.sslcommerzlibrary.j.c.j_2), which no registry serves: a paid transaction, with the
// validation id the app checks with its server.
package com.torriren.sslcommerzlibrary.model.response;

public class SSLCTransactionInfoModel {
    private final String valId;

    public SSLCTransactionInfoModel(String valId) {
        this.valId = valId;
    }

    public String getValId() {
        return valId;
    }
}

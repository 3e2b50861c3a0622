// Stand-in for the SSLCommerz SDK class that the vendored banking adapters import under the name
// com.torriren.sslcommerzlibrary.model.response.ChatConstants, which no registry serves: its nested
// LoadMoreListener is one payment gateway offered to the user (its logo, where it redirects, and
// whether it is the one picked).
package com.torriren.sslcommerzlibrary.model.response;

public class ChatConstants {

    public static class LoadMoreListener {
        private String logo;
        private String redirectGatewayURL;
        private boolean setStatus;

        public String getLogo() {
            return logo;
        }

        public String getRedirectGatewayURL() {
            return redirectGatewayURL;
        }

        public boolean isSetStatus() {
            return setStatus;
        }

        public void setSetStatus(boolean setStatus) {
            this.setStatus = setStatus;
        }
    }
}

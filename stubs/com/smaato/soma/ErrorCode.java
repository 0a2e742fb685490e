// Stand-in for the Smaato SDK's errors; the stand-in SDK only ever reports that no ad is available.
package com.smaato.soma;

public enum ErrorCode {
    NO_AD_AVAILABLE("No ad available");

    private final String responseString;

    ErrorCode(String responseString) {
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}

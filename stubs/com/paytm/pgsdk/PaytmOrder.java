package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Paytm payment gateway SDK 1.x (not served here): the order's parameters. */
public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = new HashMap<>(requestParamMap);
    }

    public Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}

package com.lanbera.anveshijain.models.coinpackages;

/**
 * Response of the purchase report calls; valid_transaction is 1 when the server accepted it.
 */
public class InAppOrderStatus {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public int valid_transaction;
    }
}

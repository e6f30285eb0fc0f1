package com.lanbera.anveshijain.models.coinpackages;

/**
 * Response of the coin-pack catalogue calls.
 */
public class CoinsAllPackages {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public CoinsPackItem[] list;
    }
}

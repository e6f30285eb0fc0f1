package com.lanbera.anveshijain.models;

/**
 * Occasions a greeting can be requested for. Only the item type is referenced by the app.
 */
public class OccasionList {
    public static class Data {
        public static class List {
        }
    }
}

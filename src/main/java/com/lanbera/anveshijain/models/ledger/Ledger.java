/*
 * Holds one list of LedgerInnerObject entries, with the total and last_page counts in
 * paginate_data.
 */
package com.lanbera.anveshijain.models.ledger;

import java.util.ArrayList;

/**
 * Response of the coin passbook call.
 */
public class Ledger {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<LedgerInnerObject> list;
        public PaginateData paginate_data;
    }

    public static class PaginateData {
        public int total;
        public int last_page;
    }
}

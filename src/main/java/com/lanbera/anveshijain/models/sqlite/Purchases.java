package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the purchases table (2): the JSON list of content ids the customer has bought.
 */
public class Purchases {
    private String purchase_content_ids;

    public String getPurchase_content_ids() {
        return purchase_content_ids;
    }

    public void setPurchase_content_ids(String purchase_content_ids) {
        this.purchase_content_ids = purchase_content_ids;
    }
}

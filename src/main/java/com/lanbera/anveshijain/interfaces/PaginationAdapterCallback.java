package com.lanbera.anveshijain.interfaces;

/**
 * Asks the host of a paged list to load the failed page again.
 */
public interface PaginationAdapterCallback {
    void retryPageLoad();
}

package com.lanbera.anveshijain.interfaces;

/**
 * Tells the caller that an asynchronous task has finished.
 */
public interface ActionCallBack {
    void onTaskCompleted();
}

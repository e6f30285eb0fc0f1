/*
 * When run, sets history's changeFlag to true; history must be assigned first.
 */
package com.lanbera.anveshijain.fragment;

public class FragmentLedgerHistoryChangeFlagRunnable implements Runnable {
    public FragmentLedgerHistory history;

    @Override
    public void run(){
        history.changeFlag = Boolean.TRUE;
    }
}

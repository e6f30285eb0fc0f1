/*
 * Animates a status label by appending dots after fixed status text every 290 ms, looping until
 * stop is called. start builds fresh state, and each tick posts the next one on the TextView,
 * keeping the latest Runnable in action so stop can cancel it.
 */
package com.lanbera.anveshijain.utils;

import android.widget.TextView;

public class StatusUpdater {
    public static final String TAG = "StatusUpdater";

    public Runnable action;
    public final String status;
    public final TextView tv;

    public StatusUpdater(String status, TextView tv) {
        this.status = status;
        this.tv = tv;
    }

    private void appendProgramTitle(final TextView tv, final String[] Per, final String[] para,
                            final int[] counter) {
        // Each tick appends the next entry of Per. Since the first entry is empty, a cycle shows
        // status, status., status.. and status..., then one tick with no change while the counter
        // is at 4, then a restart with fresh arrays.
        action = new Runnable() {
            @Override
            public void run() {
                String counterText = "counter: " + counter[0];
                if (counter[0] < Per.length) {
                    para[0] = para[0] + Per[counter[0]];
                    tv.setText(status + para[0]);
                    String valueText = "value: " + para[0];
                    counter[0] = counter[0] + 1;
                    appendProgramTitle(tv, Per, para, counter);
                } else {
                    appendProgramTitle(tv, Per, new String[]{""}, new int[]{0});
                }
            }
        };

        // Posting on the view runs each tick on the UI thread, where setText is allowed.
        tv.postDelayed(action, 290);
    }

    public void start() {
        String[] Per = {"", ".", ".", "."};
        String[] para = {""};
        int[] counter = {0};

        appendProgramTitle(tv, Per, para, counter);
    }

    public void stop() {
        // View.removeCallbacks also clears ticks queued while the view is detached.
        if(tv != null && action != null) tv.removeCallbacks(action);
    }
}

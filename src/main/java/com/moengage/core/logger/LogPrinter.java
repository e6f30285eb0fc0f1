/*
 * Fans each log call out to every registered LogAdapter. The level methods map to fixed integer
 * priorities and pass the current tag to log. That method asks each adapter whether it accepts the
 * priority and tag and, if it does, hands over the text with any throwable's stack trace appended.
 * Adapters sit in a plain list, so they receive messages in the order they were registered.
 */
package com.moengage.core.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class LogPrinter implements Printer {

    /**
     * Read on every level call, so a setTag call takes effect for all messages logged after it.
     */
    public String tag = "MoEngage_v10101";

    public List<LogAdapter> logAdapters = new ArrayList<>();

    @Override
    public void addAdapter(@NonNull LogAdapter adapter) {
        if (adapter != null) {
            // Duplicates are not filtered, so an adapter added twice gets each message twice, and
            // one removeAdapter call removes only one of its entries.
            logAdapters.add(adapter);
        }
    }

    @Override
    public void clearAllAdapters() {
        logAdapters.clear();
    }

    @Override
    public void d(String log, @Nullable Throwable throwable) {
        // Priorities set by the level methods: i 0, f 1, e 2, w 3, d 4, v 5.
        log(4, tag, log, throwable);
    }

    @Override
    public void e(String log, @Nullable Throwable throwable) {
        log(2, tag, log, throwable);
    }

    @Override
    public void f(String log, @Nullable Throwable throwable) {
        log(1, tag, log, throwable);
    }

    @Override
    public void i(String log, @Nullable Throwable throwable) {
        log(0, tag, log, throwable);
    }

    @Override
    public void log(int priority, String tag, String text, @Nullable Throwable throwable) {
        for (LogAdapter logAdapter : logAdapters) {
            if (logAdapter.isLoggable(priority, tag)) {
                // The stack trace is built inside the loop, only for adapters that accept the
                // message.
                String message = text;
                if (throwable != null) {
                    message = text + " : " + LogUtils.getStackTraceString(throwable);
                }
                logAdapter.log(priority, tag, message);
            }
        }
    }

    @Override
    public void removeAdapter(@NonNull LogAdapter adapter) {
        if (adapter != null) {
            logAdapters.remove(adapter);
        }
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void v(String log, @Nullable Throwable throwable) {
        log(5, tag, log, throwable);
    }

    @Override
    public void w(String log, @Nullable Throwable throwable) {
        log(3, tag, log, throwable);
    }
}

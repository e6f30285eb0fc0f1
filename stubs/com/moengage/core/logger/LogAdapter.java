package com.moengage.core.logger;

/** Stand-in for the MoEngage SDK 10.x (not served here): where log lines go. */
public interface LogAdapter {

    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}

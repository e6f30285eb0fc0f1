package com.moengage.core.logger;

/** Stand-in for the MoEngage SDK 10.x (not served here): hands log lines to the adapters. */
public interface Printer {

    void addAdapter(LogAdapter adapter);

    void clearAllAdapters();

    void d(String log, Throwable throwable);

    void e(String log, Throwable throwable);

    void f(String log, Throwable throwable);

    void i(String log, Throwable throwable);

    void log(int priority, String tag, String text, Throwable throwable);

    void removeAdapter(LogAdapter adapter);

    void setTag(String tag);

    void v(String log, Throwable throwable);

    void w(String log, Throwable throwable);
}

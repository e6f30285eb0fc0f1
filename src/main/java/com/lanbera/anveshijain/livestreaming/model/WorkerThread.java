/*
 * Runs a Looper on its own thread and publishes a Handler for it; other threads call waitForReady
 * before posting to handler.
 */
package com.lanbera.anveshijain.livestreaming.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Background looper thread for live-room work; waitForReady blocks until its handler can take
 * work.
 */
public class WorkerThread extends Thread {

    public final Context context;
    public Handler handler;
    private boolean ready;

    public WorkerThread(Context context) {
        super("WorkerThread");
        this.context = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler and the flag are set under the lock that waitForReady waits on, and
        // notifyAll wakes every waiter.
        synchronized (this) {
            handler = new Handler(Looper.myLooper());
            ready = true;
            notifyAll();
        }
        Looper.loop();
    }

    public synchronized void waitForReady() {
        while (!ready) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt it returns early with the interrupt flag restored, so handler may
                // still be null.
                return;
            }
        }
    }
}

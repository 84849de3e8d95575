/*
 * Calls doWork() repeatedly, sleeping sleepMillis (500 ms by default) between rounds, until
 * stopLoop() clears the volatile running flag; subclasses supply doWork().
 */
package com.ralvitra.sdk.core;

import com.ralvitra.sdk.util.Log;

public class LoopThread extends Thread {
    private static final String TAG = LoopThread.class.getSimpleName();

    protected volatile boolean running = true;
    protected int sleepMillis = 500;

    public void stopLoop() {
        running = false;
    }

    public void startLoop() {
        running = true;
    }

    protected void doWork() throws InterruptedException {
    }

    @Override
    public void run() {
        while (running) {
            try {
                doWork();
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}

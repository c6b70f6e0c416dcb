package com.brinemex.core;

/**
 * An event that, once set, releases every waiting thread and stays signalled until it is reset.
 */
public class ManualResetEvent {

    private final Object monitor = new Object();
    private volatile boolean signalled;

    public ManualResetEvent(boolean initialState) {
        signalled = initialState;
    }

    /**
     * Blocks until the event is set.
     */
    public void waitOne() throws InterruptedException {
        synchronized (monitor) {
            while (!signalled) {
                monitor.wait();
            }
        }
    }

    public void set() {
        synchronized (monitor) {
            signalled = true;
            monitor.notifyAll();
        }
    }

    public void reset() {
        signalled = false;
    }
}

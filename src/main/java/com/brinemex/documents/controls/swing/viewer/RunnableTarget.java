package com.brinemex.documents.controls.swing.viewer;

/**
 * Base for tasks run by a PoolWorker; subclasses poll continueTaskExecution, which asks the
 * assigned worker and needs setThreadPoolWorker called first.
 */
public abstract class RunnableTarget implements Runnable {
    private PoolWorker threadPoolWorker;

    protected boolean continueTaskExecution() {
        return this.threadPoolWorker.continueTaskExecution();
    }

    protected void setThreadPoolWorker(PoolWorker worker) {
        this.threadPoolWorker = worker;
    }
}

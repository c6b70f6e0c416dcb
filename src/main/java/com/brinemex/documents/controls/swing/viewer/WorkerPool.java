/*
 * Keeps a fixed set of ThreadPoolWorker objects, at least one, that share an idle queue and a
 * running vector. execute takes an idle worker and gives it the task only while
 * processRequests(true) is in effect. Otherwise the worker goes back and the task is dropped,
 * which is the default until that call. stopRunningWorkers signals busy workers, and
 * stopAllWorkers stops idle ones first, then any worker still alive.
 */
package com.brinemex.documents.controls.swing.viewer;

import java.util.Vector;

class WorkerPool {
    private ThreadPoolWorker[] workers;
    private Vector runningWorkers;
    private WorkerCollection workerQueue;
    private volatile boolean processingRequests;

    public WorkerPool(int numberOfThreads) {
        // A request for 0 or -3 threads still gets one worker.
        numberOfThreads = Math.max(1, numberOfThreads);
        workerQueue = new WorkerCollection(numberOfThreads);
        runningWorkers = new Vector();
        
        workers = new ThreadPoolWorker[numberOfThreads];
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new ThreadPoolWorker(workerQueue, runningWorkers);
        }
    }

    public void stopAllWorkers() {
        stopIdleWorkers();
        
        try{
            // An interrupt here is swallowed and the loop below still runs.
            Thread.sleep(250); //Giving time to stop idle workers.
        }
        catch(InterruptedException ie){}
        
        for (int i = 0; i < workers.length; i++) {
            if(workers[i].isAlive())
                workers[i].stopRequest();
        }
    }

    public void stopRunningWorkers() {
        try{
            // The loop works on a shallow copy, so the shared vector can change while it iterates.
            Vector workersToStop = 
                    (Vector)runningWorkers.clone();

            for (int i = 0; i < workersToStop.size(); i++) {
                ThreadPoolWorker worker = 
                        (ThreadPoolWorker)workersToStop.get(i);
                worker.stopTaskExecution();
            }
            
            workersToStop.clear();
            
            // Blocks until waitUntilFull returns or the thread is interrupted.
            workerQueue.waitUntilFull(); 
            
        }catch(InterruptedException ie){
            Thread.currentThread().interrupt();
        }
    }

    public void stopIdleWorkers() {
        try{
            Object existingWorkers[] = workerQueue.removeAll();
            for (int i = 0; i < existingWorkers.length; i++) {
                ThreadPoolWorker worker = 
                        (ThreadPoolWorker) existingWorkers[i];
                worker.stopRequest();
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    public void execute(Runnable task) throws InterruptedException {
        // A worker is always taken from the queue, even when the task will be dropped.
        ThreadPoolWorker worker = (ThreadPoolWorker) workerQueue.remove();
        if (processingRequests)
            worker.process(task);
       else
            workerQueue.add(worker);
    }

    public void processRequests(boolean requestsProcessed){
        this.processingRequests = requestsProcessed;
    }
}

/*
 * Runs page render tasks one at a time on its own daemon thread. The thread loops: it adds itself
 * to the shared idle collection, takes the next task from its own one-slot collection that process
 * fills, and lists itself in the shared running vector while the task runs. Any task that is not a
 * PageRenderTask raises a ClassCastException, which ends the thread quietly in the catch inside
 * run.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.DocumentEvent;

import java.util.Vector;

class TaskWorker 
{
    private WorkerCollection idleWorkers;
    private Vector runningWorkers;
    private WorkerCollection tasks;
    private Thread thread;
    private volatile boolean running;
    private int workerId;
    /**
     * A static synchronized counter, so each instance gets a distinct ID starting at 0.
     */
    private static int nextWorkerId=0;
    /**
     * Reset to true before each task and cleared by stopTaskExecution, so a stop request reaches
     * only the task in progress.
     */
    protected boolean canContinueTaskExecution = true;
    private PageRenderTask currentTask;
    
    public boolean isAlive(){
        return thread.isAlive();
    }
    
    public void stopTaskExecution(){
        canContinueTaskExecution = false;
    }
    
    public TaskWorker(WorkerCollection idleWorkers, Vector runningWorkers) {
        this.idleWorkers = idleWorkers;
        this.runningWorkers = runningWorkers;
        this.workerId = getNextWorkerID();
        tasks = new WorkerCollection(1);
        running = true;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    workLoop();
                } catch (Exception x) {
                }
            }
        };
        thread = new Thread(r);
        thread.setDaemon(true);
        thread.start();
    }

    public void process(Runnable task) throws InterruptedException {
        tasks.add(task);
    }

    @Override
    public String toString(){
        return DocumentEvent.decodeString("")+workerId
                +DocumentEvent.decodeString("")+isAlive();
    }
    
    public static synchronized int getNextWorkerID(){
        return nextWorkerId++;
    }
    
    private void runTask(Runnable task) {
        try {
            task.run();      
        } catch (Exception re) {
            ;
        } finally {
            // Clears the interrupt status so an interrupt raised during the task does not carry
            // into the next idleWorkers.add or tasks.remove.
            Thread.interrupted();       
        }
    }

    private void workLoop() {
        while (running) {
            try {
                idleWorkers.add(this);
                currentTask = (PageRenderTask) tasks.remove();

                canContinueTaskExecution = true;
                currentTask.setThreadPoolWorker(this);

                runningWorkers.add(this);
                runTask(currentTask);            
                runningWorkers.remove(this);
                
            } catch (InterruptedException ie) {
                // Restores the interrupt status; the loop then rechecks running, which stopRequest
                // clears before it interrupts.
                Thread.currentThread().interrupt();
            }  
        }

    }

    public void stopRequest() {
        running = false;
        thread.interrupt();
    }
}

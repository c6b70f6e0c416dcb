package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.pdf.FillTextSettings;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;

import java.util.Vector;

class PoolWorker
{
	// This flag is set to true by the stopRequest() method so as not to
	// execute the next tasks in the queue
	private volatile boolean stopRequested;
	// The runnable task being currently executed by this worker
	private RunnableTarget currentTask;
	// The thread that will actually execute runnable tasks
	private Thread thread;
	// Reference to the pool's collection of idle workers
	private WorkerCollection idleWorkers;
	// This worker's id
	private int workerId;
	// This worker's individual task queue
	private WorkerCollection taskQueue;
	
	private static int nextWorkerId = 0;

	private Vector workers;
	
	// used as a flag to stop execution of the current task
	private volatile boolean continueRunning = true;
	
	public void stopTaskExecution() {
		continueRunning = false;
	}
	
	private void runTask(Runnable task) {

		try {
			task.run();
		} catch (Exception e) {
			
		}
		finally {
			Thread.interrupted(); // ignore/reset
		}
	}

	PoolWorker(WorkerCollection idleWorkers, Vector workers)
	{
		this.idleWorkers = idleWorkers;
		this.workers = workers;
		this.workerId = getNextWorkerID();
		this.taskQueue = new WorkerCollection(1);
		this.stopRequested = false;
		Runnable r = new Runnable() {
			public void run() {
				try {
					workerLoop();
				}
				catch (Exception x) { }
			}
		};
		
		this.thread = new Thread(r, PDFCCITT4DecodeFilter.decodeString(""));
		this.thread.setDaemon(true);
		this.thread.start();
	}
	
	public void stopRequest() {
		stopRequested = true;
		thread.interrupt();
	}
	
	/**
	 * @return false once stopTaskExecution() has been called for the current task.
	 */
	public boolean continueTaskExecution()
	{
		return continueRunning;
	}
	
	public void process(Runnable r) throws InterruptedException {
		taskQueue.add(r);
		return;
	}
	
	public boolean isAlive() {
		return thread.isAlive();
	}
	
	private void workerLoop() {
		while (!stopRequested) {
			try {
				this.idleWorkers.add(this);
				currentTask = (RunnableTarget)this.taskQueue.remove();
				this.continueRunning = true;
				currentTask.setThreadPoolWorker(this);
				this.workers.add(this);
				runTask(currentTask);
				this.workers.remove(this);
			}
			catch (InterruptedException x) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public String toString() {
		return FillTextSettings.decodeString("") + workerId + PDFCCITT4DecodeFilter.decodeString("") + isAlive();
	}
	
	public synchronized static int getNextWorkerID() {
		return nextWorkerId++;
	}
}

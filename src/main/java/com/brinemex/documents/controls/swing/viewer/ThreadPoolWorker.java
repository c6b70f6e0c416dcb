/*
 * Wraps one daemon thread that loops while running is set: it adds itself to the idle collection,
 * waits for a task in its one-slot queue, runs the task, and repeats. Tasks arrive through process
 * and are cast to PageBufferTask. Each task receives this worker through setThreadPoolWorker, and
 * canContinueTaskExecution is reset to true before it runs. While a task runs, the worker sits in
 * the shared runningWorkers vector; stopRequest clears running and interrupts the thread.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.html.parser.HTMLLength;

import java.util.Vector;

class ThreadPoolWorker {

	private WorkerCollection idleWorkers;

	private WorkerCollection taskQueue;

	private Thread thread;

	private volatile boolean running;

	/**
	 * A counter shared by all workers; getNextWorkerID is synchronized, so workers built
	 * concurrently get distinct ids.
	 */
	private static int nextWorkerId = 0;

	private int workerId;

	private Vector runningWorkers;

	private PageBufferTask currentTask;

	// Set to 'true' by the worker before each task; cleared by
	// stopTaskExecution() to ask the current task to stop.
	protected boolean canContinueTaskExecution = true;

	/**
	 * Task exceptions are swallowed, and the interrupt flag is cleared afterwards, so an interrupt
	 * raised during the task does not carry into the next wait.
	 */
	private void runTask(Runnable task) {
		try {
			task.run();
		} catch (Exception ex) {
		} finally {
			Thread.interrupted();
		}
	}

	public String toString() {
		return OCRSettings.decodeString("") + workerId + HTMLLength.decryptString("") + isAlive();
	}

	public void process(Runnable target) throws InterruptedException {
		taskQueue.add(target);
	}

	public void stopRequest() {
		running = false;
		thread.interrupt();
	}

	public static synchronized int getNextWorkerID() {
		return nextWorkerId++;
	}

	public void stopTaskExecution() {
		canContinueTaskExecution = false;
	}

	public boolean isAlive() {
		return thread.isAlive();
	}

	private void workLoop() {
		while (running) {
			try {
				idleWorkers.add(this);
				// A task that is not a PageBufferTask throws ClassCastException, which escapes
				// this loop and ends the thread through the catch in run.
				currentTask = (PageBufferTask) taskQueue.remove();
				canContinueTaskExecution = true;
				currentTask.setThreadPoolWorker(this);
				runningWorkers.add(this);
				runTask(currentTask);
				runningWorkers.remove(this);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public ThreadPoolWorker(WorkerCollection idleWorkers, Vector runningWorkers) {
		this.idleWorkers = idleWorkers;
		this.runningWorkers = runningWorkers;
		workerId = getNextWorkerID();
		// One-slot queue through which process hands this worker its next task.
		taskQueue = new WorkerCollection(1);
		this.running = true;

		Runnable r = new Runnable() {
			public void run() {
				try {
					workLoop();
				} catch (Exception ex) {
				}
			}
		};

		this.thread = new Thread(r);
		// A daemon thread, so the pool's threads do not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

}

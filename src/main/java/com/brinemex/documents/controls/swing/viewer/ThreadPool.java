/*
 * Runs tasks on a fixed set of PoolWorker threads that share idleWorkers and runningWorkers.
 * execute takes a worker from idleWorkers and gives it the task if processRequests(true) is in
 * effect; otherwise it puts the worker back. The stop methods either end idle workers' threads or
 * signal busy workers and wait until all are idle again.
 */
package com.brinemex.documents.controls.swing.viewer;

import java.util.Vector;

class ThreadPool {

	private PoolWorker[] workers;

	private WorkerCollection idleWorkers;

	private Vector runningWorkers;

	/**
	 * Starts false, so execute returns workers unused until processRequests(true) is called.
	 */
	private volatile boolean requestsEnabled;

	public void stopAllWorkers() {
		stopIdleWorkers();

		// wait for workers to update their status
		try {
			// After this pause, any worker still alive is sent stopRequest as well.
			Thread.sleep(250);
		} catch (InterruptedException ex) {
		}

		for (int i = 0; i < workers.length; i++) {
			if (workers[i].isAlive()) {
				workers[i].stopRequest();
			}
		}
	}

	public ThreadPool(int numberOfThreads) {
		// At least one worker is created, even for zero or negative counts.
		int threads = Math.max(1, numberOfThreads);
		idleWorkers = new WorkerCollection(threads);
		runningWorkers = new Vector();
		workers = new PoolWorker[threads];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new PoolWorker(idleWorkers, runningWorkers);
		}
	}

	public void processRequests(boolean processRequests) {
		requestsEnabled = processRequests;
	}

	public void execute(Runnable target) throws InterruptedException {
		PoolWorker worker = (PoolWorker) idleWorkers.remove();

		if (requestsEnabled)
			worker.process(target);
		else
			idleWorkers.add(worker);
	}

	public void stopIdleWorkers() {
		try {
			Object[] idleWorkersQueue = idleWorkers.removeAll();

			for (int i = 0; i < idleWorkersQueue.length; i++) {
				((PoolWorker) idleWorkersQueue[i]).stopRequest();
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	public void stopRunningWorkers() {
		try {
			// The loop works on a copy, so changes to the shared vector during the loop do not
			// disturb it.
			Vector workerQueue = (Vector) runningWorkers.clone();
			for (int i = 0; i < workerQueue.size(); i++) {
				((PoolWorker) workerQueue.get(i)).stopTaskExecution();
			}
			workerQueue.clear();
			// wait until all workers are back in the idle collection
			idleWorkers.waitUntilFull();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

}

package com.brinemex.documents.controls.swing.viewer;

/**
 * A bounded first-in first-out collection shared between threads: add waits while
 * the collection is full, remove waits while it is empty.
 */
class WorkerCollection {

	private Object[] items;

	private int head;

	private int size;

	public WorkerCollection(int capacity) {
		items = new Object[Math.max(1, capacity)];
	}

	public synchronized void add(Object item) throws InterruptedException {
		while (size == items.length) {
			wait();
		}
		items[(head + size) % items.length] = item;
		size++;
		notifyAll();
	}

	public synchronized Object remove() throws InterruptedException {
		while (size == 0) {
			wait();
		}
		Object item = items[head];
		items[head] = null;
		head = (head + 1) % items.length;
		size--;
		notifyAll();
		return item;
	}

	public synchronized Object[] removeAll() throws InterruptedException {
		Object[] removed = new Object[size];
		for (int i = 0; i < removed.length; i++) {
			removed[i] = remove();
		}
		return removed;
	}

	public synchronized void waitUntilFull() throws InterruptedException {
		while (size < items.length) {
			wait();
		}
	}
}

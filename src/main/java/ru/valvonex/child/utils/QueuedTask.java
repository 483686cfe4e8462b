/*
 * Runs asynchronous tasks one at a time, in the order they are enqueued. Each QueuedTask holds a
 * TaskQueue that it shares with other tasks, and enqueue() offers the task to that queue. The
 * queue starts a task right away only when no task is current. When a task finishes, onPostExecute
 * calls complete(), which clears the current slot, drops the task and starts the next one. A
 * cancelled task goes through removeTask(), which starts the next task only if the cancelled one
 * was current.
 */
package ru.valvonex.child.utils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Object that make queued executors of AsyncTask
 * 
 * Task added to queue and executes when all previous tasks complete
 * 
 * 
 * @param <Result>	result of excecution as parametr to TaskListener
 */

public abstract class QueuedTask<Result> extends ListenedTask<Void, Void, Result> {
	private TaskQueue queue = null;
	
	public QueuedTask(TaskQueue queue) {
		this.queue = queue;
	}
	
	public QueuedTask<Result> enqueue() {
		queue.addTask(this);
		return this;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		queue.complete(this);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		queue.removeTask(this);
	}
	
	public static class TaskQueue {
		private Queue<QueuedTask<?>> queue = new LinkedList<QueuedTask<?>>();
		
		private QueuedTask<?> currentTask = null;
		
		protected synchronized void addTask(QueuedTask<?> task) {
			queue.offer(task);
			executeNext();
		}
		
		protected synchronized void removeTask(QueuedTask<?> task) {
			queue.remove(task);
			if(currentTask == task) {
				currentTask = null;
				executeNext();
			}
		}
		
		protected void complete(QueuedTask<?> task) {
			if(currentTask == task) {
				currentTask = null;
			}
			removeTask(task);
			executeNext();
		}
		
		private synchronized void executeNext() {
			if(currentTask == null) {
				final QueuedTask<?> nextTask = queue.poll();
				if(nextTask != null) {
					currentTask = nextTask;
					nextTask.execute();
				}
			}
		}
	}
}

package ru.valvonex.child.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager of tasks that can cancel all of them at once
 *
 */
public class TaskManager {
	
	private final List<ListenedTask<?, ?, ?>> tasks = new ArrayList<ListenedTask<?, ?, ?>>();

	/**
	 * Drops a task from the list once it finishes or is cancelled, so the list holds only
	 * unfinished tasks.
	 */
	private final ListenedTask.TaskListener listener = new ListenedTask.TaskListener() {
		
		@Override
		public void onPreExecute(ListenedTask<?, ?, ?> task) {
		}
		
		@Override
		public void onPostExecute(ListenedTask<?, ?, ?> task, Object result) {
			remove(task);
		}
		
		@Override
		public void onCancelled(ListenedTask<?, ?, ?> task) {
			remove(task);
		}
	};
	
	private void remove(ListenedTask<?, ?, ?> task) {
		task.removeListener(listener);
		tasks.remove(task);
	}

	/**
	 * Add task to manager. 
	 *
	 * @param task <br/>
	 * 			In case you pass null, nothing will happen
	 * @return the same task
	 */
	public ListenedTask<?, ?, ?> manage(ListenedTask<?, ?, ?> task) {
		// Null is returned unchanged, so results of calls that may return null can be passed
		// straight in.
		if(task != null) {
			tasks.add(task);
			task.addListener(listener);
		}
		return task;
	}

	/**
	 * Cancel all tasks
	 */
	public void cancelAll() {
		for (ListenedTask<?, ?, ?> task : tasks) {
			task.cancel(true);
			// Detached so later callbacks of cancelled tasks do not touch the list cleared below.
			task.removeListener(listener);
		}
		tasks.clear();
	}
}

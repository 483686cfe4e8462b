/*
 * Extends AsyncTask so outside listeners can follow a task's lifecycle: each registered
 * TaskListener is told, in order of registration, before the task starts, after it finishes with
 * its result, and when it is cancelled. A subclass that overrides these callbacks must call super,
 * or the listeners are not told.
 */
package ru.valvonex.child.utils;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Дополненный AsyncTask дополнительным функционалом распространения событий
 */
public abstract class ListenedTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Kept free of duplicates by addListener, and an ArrayList, so listeners are told in the order
     * they were added.
     */
    private final List<TaskListener> listeners = new ArrayList<TaskListener>();

    /**
     * Добавить обработчики событий выполнения
     *
     * @param listener - обработчики событий
     */
    public void addListener(TaskListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Unlike the other two callbacks, this loop walks the live list, so a listener must not
        // add or remove listeners from inside onPreExecute.
        for (TaskListener listener : listeners) {
            listener.onPreExecute(this);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A copy: a listener may remove itself while it is told (TaskManager does).
        for (TaskListener listener : new ArrayList<TaskListener>(listeners)) {
            listener.onPostExecute(this, result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        for (TaskListener listener : new ArrayList<TaskListener>(listeners)) {
            listener.onCancelled(this);
        }
    }

    public interface TaskListener extends EventListener {
        void onPreExecute(ListenedTask<?, ?, ?> task);

        void onPostExecute(ListenedTask<?, ?, ?> task, Object result);

        void onCancelled(ListenedTask<?, ?, ?> task);
    }
}

/*
 * Abstract list adapter contract for a watch-else list: subclasses take focus on and off, accept
 * an array of items, report the next video, and handle left, right and center D-pad keys, each
 * returning a boolean.
 */
package ru.valvonex.framework.widget;

import android.widget.BaseAdapter;

import ru.valvonex.framework.model.BaseContentInfo;

public abstract class BaseWatchElseAdapter<T> extends BaseAdapter {
    public static final String TAG = BaseWatchElseAdapter.class.getSimpleName();

    public abstract void setFocus();

    public abstract void removeFocus();

    public abstract void setData(T[] data);

    public abstract BaseContentInfo getNextVideo();

    public abstract boolean onDPadLeft();

    public abstract boolean onDPadRight();

    public abstract boolean onDPadCenter();

}

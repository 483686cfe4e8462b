/*
 * A Runnable that can also return the items it fetches, as an array.
 */
package ru.valvonex.kids.model.runnables;

public interface Loadable<T> extends Runnable {
    T[] getContent();
}

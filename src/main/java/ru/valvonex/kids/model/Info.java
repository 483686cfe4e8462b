/*
 * Read-only view of a loaded item list: copy the items out, test for any, clear, and report the
 * sort.
 */
package ru.valvonex.kids.model;

public interface Info<E> {
    String NO_SORT = "NO_SORT";

    E[] getItems();
    boolean hasItems();
    void clear();

    String getSort();
}

/*
 * Callback for a class that reacts to the menu key.
 */
package ru.valvonex.child.utils;

public interface OnMenuHandler {

    void handleMenuKey();

}

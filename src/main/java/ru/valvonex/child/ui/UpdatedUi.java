/*
 * Callback for any object that can redraw itself when asked.
 */
package ru.valvonex.child.ui;

public interface UpdatedUi {
	public void updateUi();
}

/*
 * Implemented by sources that create a fresh IBindable item view on each newView call.
 */
package ru.valvonex.child.ui.adapters;

public interface IViewable {
	IBindable newView();
}

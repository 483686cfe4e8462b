/*
 * Callback that receives IviConnectException failures.
 */
package ru.valvonex.child.utils;

public interface ErrorHandler {

	void onError(IviConnectException e);
}

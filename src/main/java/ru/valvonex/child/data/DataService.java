/*
 * Defines the video sort kinds and the callbacks used to deliver loaded data, either a single
 * result or a list, or an IviConnectException on failure.
 */
package ru.valvonex.child.data;

import java.util.EventListener;
import java.util.List;

import ru.valvonex.child.utils.IviConnectException;

public interface DataService {

	enum VideoSortKind{
		Default,
		Pop,
		New
	}

	/**
	 * Each request should end with either onRecieved or onError.
	 */
	interface OnDataRecieved<T> extends EventListener{
		void onRecieved(T data);
		void onError(IviConnectException error);
	}
	
	interface OnListDataRecieved<T> extends EventListener {
		void onRecieved(List<T> data);
		void onError(IviConnectException error);
	}
	
	
}

/*
 * Base type for most data objects: a serializable entity with an integer Id and a Title.
 */
package ru.valvonex.child.data;

import java.io.Serializable;

public class BaseEntity implements Serializable {


	private static final long serialVersionUID = -5232202589061494847L;
	/**
	 * -1 and "" are the defaults until a constructor or subclass sets them.
	 */
	public int Id = -1;
	public String Title = "";
	
	public BaseEntity() {
	}
	
	public BaseEntity(int id, String title) {
		Id = id;
		Title = title;
	}
}

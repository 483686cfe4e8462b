/*
 * Content item with an integer id and a flag telling whether it is free.
 */
package ru.valvonex.framework.model;

public interface IContent {

    int getId();

    boolean isFree();

}

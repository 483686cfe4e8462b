/*
 * The two looks a season button switches between through ButtonSeasonObserver.
 */
package ru.valvonex.kids.view.widget.serial;

public enum ButtonSeasonState {

    SELECTED,
    UNSELECTED
}

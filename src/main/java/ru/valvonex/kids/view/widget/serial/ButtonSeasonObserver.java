/*
 * Callback a season button implements so that SeasonView can set its selected look.
 */
package ru.valvonex.kids.view.widget.serial;

public interface ButtonSeasonObserver {

    void setState(ButtonSeasonState state);
}

/*
 * Adds to GrandValue a slot for the last loading error, which stays until it is set again.
 */
package ru.valvonex.kids.model;

import ru.valvonex.framework.model.GrandValue;

public class LoadableInfo extends GrandValue {

    private Exception loadError;

    public Exception getLoadError() {
        return loadError;
    }

    public void setLoadError(Exception loadError) {
        this.loadError = loadError;
    }

}

/*
 * Serializable year range with a display name; equals treats two periods as equal when their start
 * and end years both match, ignoring the name.
 */
package ru.valvonex.child.data;

import java.io.Serializable;

public class YearPeriod implements Serializable{
    private static final long serialVersionUID = -8150901616656731440L;

    public String name;
    public int startPeriod;
    public int endPeriod;

    @Override
    public boolean equals(Object that) {
        boolean ret = false;
        if(that != null && that instanceof YearPeriod) {
            YearPeriod obj = (YearPeriod) that;
            if(this.startPeriod == obj.startPeriod && this.endPeriod == obj.endPeriod)
                ret = true;
        }
        return ret;
    }
}

/*
 * Three levels declared from lowest to highest, so the ordinal rises with quality.
 */
package ru.valvonex.kids.view.widget.settings;

/**
 * The download quality the user chose; QualityManager keeps it by name.
 */
public enum Quality {
    LOW,
    MID,
    HIGH
}

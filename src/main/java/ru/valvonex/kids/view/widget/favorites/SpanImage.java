/*
 * Defines each image marker and the literal text it replaces in a message.
 */
package ru.valvonex.kids.view.widget.favorites;

public enum SpanImage {
    SPACE("#"), FAVORITE("*"), SAD_SMILE(":("), DOWNLOAD("_");

    private String name;

    private SpanImage(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}

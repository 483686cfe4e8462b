/*
 * Plain mutable set of request inputs: a content id plus compilation and local flags, all starting
 * at zero or false.
 */
package ru.valvonex.kids.model.value;

public class ContentFullRequestParams {

    public int content_id;
    public boolean isCompilation;
    public boolean isLocal;


    public ContentFullRequestParams() {

    }

}

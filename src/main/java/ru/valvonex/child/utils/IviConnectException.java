/*
 * Exception that carries a message and a cause in its own public fields, built empty and filled in
 * later.
 */
package ru.valvonex.child.utils;

public class IviConnectException extends Exception {

    private static final long serialVersionUID = -1637983878725953266L;
    /**
     * Stays true until setInfo runs, and callers throw only when it is false.
     */
    public boolean empty = true;
    public Exception innerException;
    public String message;

    public IviConnectException() {
    }

    public IviConnectException(String message) {
        this.message = message;
    }

    void setInfo(String message, Exception ex) {
        this.empty = false;
        this.message = message;
        this.innerException = ex;
    }

}

/*
 * A plain holder of the four report fields; the constructor sets them, and they stay public and
 * changeable.
 */
package ru.valvonex.kids.model;

/**
 * A problem report as the user wrote it, sent to support by SenderReport.
 */
public class Report {
    public String name;
    public String email;
    public String subject;
    public String body;

    public Report(String name, String email, String subject, String body) {
        this.name = name;
        this.email = email;
        this.subject = subject;
        this.body = body;
    }
}

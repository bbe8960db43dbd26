/*
 * A list row that carries only a date-section title; LogItem supplies its section and list
 * positions.
 */
package com.raldenor.callblocker.models;

public class CallLogHeader extends LogItem {
    private String title;

    public CallLogHeader() {
    }

    public CallLogHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

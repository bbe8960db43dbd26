package com.raldenor.callblocker.models;

/**
 * A blocked call in the history: who called, from which number and when.
 */
public class CallLog extends LogItem {
    private long id;
    private String number;
    private String callerName;
    /**
     * Milliseconds since the epoch.
     */
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

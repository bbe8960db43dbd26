package com.raldenor.callblocker.models;

/**
 * A blacklist rule: calls from number are blocked when they equal it (TYPE_EXACT) or start with
 * it (TYPE_PREFIX).
 */
public class BlockNumber {
    public static final int TYPE_EXACT = 0;
    public static final int TYPE_PREFIX = 1;

    private long id;
    private String number;
    private int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

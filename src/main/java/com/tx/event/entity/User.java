package com.tx.event.entity;

/**
 * Plain server reply: code 1 is success, 0 refused; count is what the call counted (fuseData: the
 * events moved).
 */
public class User {

    private int code;
    private String msg;
    private int count;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCount() {
        return count;
    }
}

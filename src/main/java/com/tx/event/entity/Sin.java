package com.tx.event.entity;

/**
 * Reply of /Home/Interface/signEncode: info is the sign that the matching call then sends.
 */
public class Sin {

    private String info;

    public String getInfo() {
        return info;
    }
}

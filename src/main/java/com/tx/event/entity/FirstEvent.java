/*
 * Carries one message string, fixed at construction, as an EventBus payload.
 */
package com.tx.event.entity;

public class FirstEvent {

    private String mMsg;

    public FirstEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }

}

package com.tx.event.entity;

/**
 * One contact row of Contact_adapter.
 */
public class Contact {

    private String name;

    public Contact(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

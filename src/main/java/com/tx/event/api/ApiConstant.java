/*
 * Holds the server's base address as one shared string constant.
 */
package com.tx.event.api;

public class ApiConstant {
    public static final String BASE_SERVER_URL = "https://app.events.example/";

}

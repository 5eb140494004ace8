package com.tx.event.entity;

/**
 * Reply of the third-party mobile query (getMobile); nothing reads its fields.
 */
public class Phone {
}

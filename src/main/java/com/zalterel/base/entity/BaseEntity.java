package com.zalterel.base.entity;

/**
 * An answer from the server; raw is the response body as received.
 */
public class BaseEntity {
    public String raw;
}

package com.zalterel.base.entity;

import com.google.gson.JsonElement;

/**
 * The server's JSON envelope {"msgNo":..., "data":...}.
 */
public class NetWorkItem extends BaseEntity {
    public int msgNo;
    public JsonElement data;

    /** The data member as JSON text ("null" when absent). */
    public String getData() {
        return String.valueOf(data);
    }
}

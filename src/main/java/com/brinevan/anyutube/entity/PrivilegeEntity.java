package com.brinevan.anyutube.entity;

/**
 * One privilege of the free plan: its value (e.g. "3/Day") and what it is (e.g. "Downloads").
 */
public class PrivilegeEntity {
    private final String value;
    private final String name;

    public PrivilegeEntity(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}

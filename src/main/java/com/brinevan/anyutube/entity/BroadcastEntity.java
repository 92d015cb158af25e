package com.brinevan.anyutube.entity;

/**
 * One banner entry: its picture and what a tap on it does.
 */
public class BroadcastEntity {
    private String id;
    private String picture;
    private BehaviorBean behavior;

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public BehaviorBean getBehavior() {
        return behavior;
    }
}

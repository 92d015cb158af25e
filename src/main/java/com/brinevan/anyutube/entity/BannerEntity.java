package com.brinevan.anyutube.entity;

import java.util.List;

/**
 * One banner place of the advertisement config: where it shows (broadcastRect) and its entries.
 */
public class BannerEntity {
    private BroadcastRectBean broadcastRect;
    private List<BroadcastEntity> broadcasts;

    public BroadcastRectBean getBroadcastRect() {
        return broadcastRect;
    }

    public List<BroadcastEntity> getBroadcasts() {
        return broadcasts;
    }
}

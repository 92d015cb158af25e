/*
 * Parses the advertisement config JSON into a list of BannerEntity.
 */
package com.brinevan.anyutube.config;

import com.brinevan.anyutube.entity.BannerEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the advertisement config, the server's answer {code, data: [banner, ...]}.
 */
public class LinkConfig {
    public static List<BannerEntity> getBannerData(String json) {
        try {
            // A missing data field makes Gson return null and so an empty list; malformed JSON, an
            // empty string or a root that is not an object throws a RuntimeException and also ends
            // in an empty list, so callers never get null.
            JsonElement data = JsonParser.parseString(json).getAsJsonObject().get("data");
            List<BannerEntity> list = new Gson().fromJson(data, new TypeToken<List<BannerEntity>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}

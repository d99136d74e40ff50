/*
 * Wraps one parsed JSON object. Its private constructor leaves fromJson as the only way to make
 * one.
 */
package com.sysadex.sdk.bean.sect;

import org.json.JSONObject;

/**
 * A sect's details, from the fission server's data object.
 */
public class SectInfo extends SectBean {
    private SectInfo(JSONObject data) {
        super(data);
    }

    public static SectInfo fromJson(String json) {
        JSONObject data = parse(json);
        // Any JSON object, such as {"id":1}, gives a bean, whatever keys it holds.
        return data == null ? null : new SectInfo(data);
    }
}

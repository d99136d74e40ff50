/*
 * Wraps one parsed JSON object, reached only through fromJson, which gives null for text that is
 * not an object.
 */
package com.sysadex.sdk.bean.sect;

import org.json.JSONObject;

/**
 * Contribution details, from the fission server's data object.
 */
public class Contribution extends SectBean {
    private Contribution(JSONObject data) {
        super(data);
    }

    public static Contribution fromJson(String json) {
        JSONObject data = parse(json);
        // Given "not json", parse fails and the result is null.
        return data == null ? null : new Contribution(data);
    }
}

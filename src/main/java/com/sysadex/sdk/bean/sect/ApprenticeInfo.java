/*
 * Wraps one parsed JSON object. The private constructor makes fromJson the only way in.
 */
package com.sysadex.sdk.bean.sect;

import org.json.JSONObject;

/**
 * One apprentice's details, from the fission server's data object.
 */
public class ApprenticeInfo extends SectBean {
    private ApprenticeInfo(JSONObject data) {
        super(data);
    }

    public static ApprenticeInfo fromJson(String json) {
        JSONObject data = parse(json);
        // An empty object "{}" still gives a bean, with an empty data object.
        return data == null ? null : new ApprenticeInfo(data);
    }
}

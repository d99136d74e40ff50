/*
 * Wraps one parsed JSON object. The private constructor leaves fromJson as the only way to make
 * one.
 */
package com.sysadex.sdk.bean.sect;

import org.json.JSONObject;

/**
 * A list of apprentices, from the fission server's data object.
 */
public class ApprenticeList extends SectBean {
    private ApprenticeList(JSONObject data) {
        super(data);
    }

    public static ApprenticeList fromJson(String json) {
        JSONObject data = parse(json);
        // A JSON array such as "[1,2]" gives null here, since parse accepts objects only.
        return data == null ? null : new ApprenticeList(data);
    }
}

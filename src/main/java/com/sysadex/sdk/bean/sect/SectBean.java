/*
 * Base of the sect beans. Each subclass's fromJson calls parse and, only for a non-null object,
 * passes it to this constructor, which keeps it in data for the subclass.
 */
package com.sysadex.sdk.bean.sect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bean of the fission server's sect replies: it keeps the data object it was parsed from.
 */
public abstract class SectBean {
    protected final JSONObject data;

    protected SectBean(JSONObject data) {
        this.data = data;
    }

    /**
     * The JSON object in the text, or null when the text is not a JSON object.
     */
    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // This covers plain text such as "not json" and arrays such as "[1,2]", both of which
            // the JSONObject constructor rejects.
            return null;
        }
    }
}

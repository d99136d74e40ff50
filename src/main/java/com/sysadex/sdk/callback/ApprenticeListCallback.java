/*
 * Turns an HTTP reply into an ApprenticeList for a FissionCallback, in the same way as the other
 * sect callbacks. A "code" of 0 with a "data" object goes to onSuccess, and anything else,
 * including network errors, goes to onFailed.
 */
package com.sysadex.sdk.callback;

import com.sysadex.sdk.FissionCallback;
import com.sysadex.sdk.bean.sect.ApprenticeList;

import org.json.JSONObject;

public final class ApprenticeListCallback implements com.sysadex.sdk.http.HttpResponseHandler {

    public final FissionCallback callback;

    public ApprenticeListCallback(FissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // Whatever fromJson returns is passed on as is, with no null check.
                    ApprenticeList list = ApprenticeList.fromJson(data.toString());
                    callback.onSuccess(list);
                } else {
                    // A missing "data" object is reported as "Parse error" here, where the info
                    // and contribution handlers report "Empty content".
                    callback.onFailed(-1, "Parse error");
                }
            } else {
                callback.onFailed(code, json.optString("msg"));
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            callback.onFailed(-1, "Parse info error");
        }

    }

    @Override
    public void onNetworkError(int errorCode) {
        callback.onFailed(errorCode, "Network err");
    }
}

/*
 * Turns the raw text of an HTTP reply into an ApprenticeInfo result for a FissionCallback. The
 * reply must be a JSON object whose "code" is 0 for success. On success its "data" object is
 * parsed and passed to onSuccess. Error codes, missing or unparseable data, thrown exceptions and
 * network errors go to onFailed.
 */
package com.sysadex.sdk.callback;

import com.sysadex.sdk.FissionCallback;
import com.sysadex.sdk.bean.sect.ApprenticeInfo;

import org.json.JSONObject;

public final class ApprenticeInfoCallback implements com.sysadex.sdk.http.HttpResponseHandler {

    public final FissionCallback callback;

    public ApprenticeInfoCallback(FissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optInt returns 0 when "code" is absent or not a number, so a reply with no code
            // field takes the success branch.
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    ApprenticeInfo info = ApprenticeInfo.fromJson(data.toString());
                    if (info != null) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailed(-1, "Parse error");
                    }
                } else {
                    callback.onFailed(-1, "Empty content");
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

/*
 * Turns an HTTP reply into a SectInfo for a FissionCallback. A "code" of 0 leads to parsing "data"
 * and calling onSuccess. Server errors, parse failures and network errors go to onFailed.
 */
package com.sysadex.sdk.callback;

import com.sysadex.sdk.FissionCallback;
import com.sysadex.sdk.bean.sect.SectInfo;

import org.json.JSONObject;

public final class SectInfoCallback implements com.sysadex.sdk.http.HttpResponseHandler {

    public final FissionCallback callback;

    public SectInfoCallback(FissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject data = json.optJSONObject("data");
                // "data" is not null-checked here. If it is absent, data.toString() throws
                // NullPointerException, which the catch below turns into onFailed(-1, "Parse info
                // error").
                SectInfo sectInfo = SectInfo.fromJson(data.toString());
                if (sectInfo != null) {
                    callback.onSuccess(sectInfo);
                } else {
                    callback.onFailed(-1, "Parse info error");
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

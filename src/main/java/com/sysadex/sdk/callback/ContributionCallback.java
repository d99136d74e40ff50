/*
 * Turns an HTTP reply into a Contribution for a FissionCallback. A JSON "code" of 0 with a
 * parseable "data" object goes to onSuccess. Server errors keep their code and "msg" in onFailed,
 * while local parse failures and exceptions use -1.
 */
package com.sysadex.sdk.callback;

import com.sysadex.sdk.FissionCallback;
import com.sysadex.sdk.bean.sect.Contribution;

import org.json.JSONObject;

public final class ContributionCallback implements com.sysadex.sdk.http.HttpResponseHandler {

    public final FissionCallback callback;

    public ContributionCallback(FissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-numeric "code" reads as 0, so such a reply is treated as success.
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    Contribution contribution = Contribution.fromJson(data.toString());
                    if (contribution != null) {
                        callback.onSuccess(contribution);
                    } else {
                        // fromJson returning null is reported as -1 so the caller can tell it
                        // apart from a server error code.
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

// Stand-in for the ad SDK's load error (an ad service, not rebuilt).
package com.tornerel.ads.core.api.listener;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}

// Stand-in for the ad SDK's user segment (an ad service, not rebuilt).
package com.tornerel.ads.core.api.segment;

public class Segment {
    private final String channel;

    private Segment(String channel) {
        this.channel = channel;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public String getChannel() {
        return channel;
    }

    public static class Builder {
        private String channel;

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Segment build() {
            return new Segment(channel);
        }
    }
}

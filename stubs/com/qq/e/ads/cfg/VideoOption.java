// Stand-in for the GDT ad network SDK's video options.
package com.qq.e.ads.cfg;

public class VideoOption {
    public final boolean autoPlayMuted;

    private VideoOption(Builder b) {
        this.autoPlayMuted = b.autoPlayMuted;
    }

    public static class Builder {
        private boolean autoPlayMuted = true;

        /**
         * Only the muted flag is kept by this builder; the real builder stores each option it is
         * given.
         */
        public Builder setAutoPlayPolicy(int policy) { return this; }
        public Builder setAutoPlayMuted(boolean muted) { this.autoPlayMuted = muted; return this; }
        public Builder setNeedCoverImage(boolean need) { return this; }
        public Builder setNeedProgressBar(boolean need) { return this; }
        public Builder setEnableDetailPage(boolean enable) { return this; }
        public Builder setEnableUserControl(boolean enable) { return this; }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}

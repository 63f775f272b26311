/*
 * Immutable snapshot of one click: the touch-down and touch-up points and times, plus the clicked
 * view's location and size. The private constructor leaves the nested builder as the only way to
 * make one; callers chain its setters and call build(), which copies the builder's current values
 * into final fields.
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 * A click on an express ad's area: the touch and the clicked view's place and size.
 */
public class ClickAreaInfo {
    public final int downX;
    public final int downY;
    public final int upX;
    public final int upY;
    public final long downTime;
    public final long upTime;
    public final int viewLocationX;
    public final int viewLocationY;
    public final int viewWidth;
    public final int viewHeight;

    /**
     * Copies every value, so later changes to the builder do not alter an object already built.
     */
    private ClickAreaInfo(ClickAreaInfoBuilder b) {
        downX = b.downX;
        downY = b.downY;
        upX = b.upX;
        upY = b.upY;
        downTime = b.downTime;
        upTime = b.upTime;
        viewLocationX = b.viewLocationX;
        viewLocationY = b.viewLocationY;
        viewWidth = b.viewWidth;
        viewHeight = b.viewHeight;
    }

    /**
     * Each field starts at 0 and keeps the last value given, so an unset coordinate or time
     * reports 0.
     */
    public static class ClickAreaInfoBuilder {
        private int downX;
        private int downY;
        private int upX;
        private int upY;
        private long downTime;
        private long upTime;
        private int viewLocationX;
        private int viewLocationY;
        private int viewWidth;
        private int viewHeight;

        public ClickAreaInfoBuilder downX(int v) {
            downX = v;
            return this;
        }

        public ClickAreaInfoBuilder downY(int v) {
            downY = v;
            return this;
        }

        public ClickAreaInfoBuilder upX(int v) {
            upX = v;
            return this;
        }

        public ClickAreaInfoBuilder upY(int v) {
            upY = v;
            return this;
        }

        public ClickAreaInfoBuilder downTime(long v) {
            downTime = v;
            return this;
        }

        public ClickAreaInfoBuilder upTime(long v) {
            upTime = v;
            return this;
        }

        public ClickAreaInfoBuilder viewLocationX(int v) {
            viewLocationX = v;
            return this;
        }

        public ClickAreaInfoBuilder viewLocationY(int v) {
            viewLocationY = v;
            return this;
        }

        public ClickAreaInfoBuilder viewWidth(int v) {
            viewWidth = v;
            return this;
        }

        public ClickAreaInfoBuilder viewHeight(int v) {
            viewHeight = v;
            return this;
        }

        /**
         * Can be called repeatedly; each call returns a new object, so one builder can produce
         * several snapshots as its values change.
         */
        public ClickAreaInfo build() {
            return new ClickAreaInfo(this);
        }
    }
}

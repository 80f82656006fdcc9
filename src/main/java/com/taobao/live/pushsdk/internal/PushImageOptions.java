/*
 * Size and rounding settings for BitmapFetcher, built through a fluent Builder whose unset fields
 * default to zero and false and read back through getters only. Width and height limit the decoded
 * size, rounded adds one processor, and a positive radius adds a rounded-corner processor that
 * uses the same width and height.
 */
package com.taobao.live.pushsdk.internal;

public class PushImageOptions {
    private int width;
    private int height;
    private boolean rounded;
    private int radius;

    private PushImageOptions(Builder builder) {
        width = builder.width;
        height = builder.height;
        rounded = builder.rounded;
        radius = builder.radius;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isRounded() {
        return rounded;
    }

    public int getRadius() {
        return radius;
    }

    public static final class Builder {
        private int width;
        private int height;
        private boolean rounded;
        private int radius;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        /**
         * A radius of zero or below adds no corner processor in BitmapFetcher.
         */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public PushImageOptions build() {
            return new PushImageOptions(this);
        }
    }
}

/*
 * Immutable size request built through Builder: setWidth and setHeight chain, and build copies the
 * builder's four fields into final ones, so later builder changes leave built configs alone.
 */
package com.ixtavio.mobad.ad.nativead;

/**
 * Size of a template ad view. A mode of 0 means the size is given in pixels.
 */
public final class AdRequestConfig {
    public final int width;
    public final int height;
    /**
     * The constructor is private and Builder has no mode setters, so every built config has both
     * modes 0, meaning pixel sizes.
     */
    public final int widthMode;
    public final int heightMode;

    private AdRequestConfig(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.widthMode = builder.widthMode;
        this.heightMode = builder.heightMode;
    }

    public static final class Builder {
        private int width;
        private int height;
        private int widthMode;
        private int heightMode;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public AdRequestConfig build() {
            return new AdRequestConfig(this);
        }
    }
}

/*
 * Immutable init settings made by the Builder. build copies the builder's current values, so
 * setter calls after build don't change an instance already built. Settings never set stay null
 * and false.
 */
package com.ixtavio.acs.st;

/**
 * 统计初始化参数.
 */
public final class InitParams {
    public final String pkgName;
    public final boolean isLoganInit;

    private InitParams(Builder builder) {
        this.pkgName = builder.pkgName;
        this.isLoganInit = builder.isLoganInit;
    }

    public static final class Builder {
        private String pkgName;
        private boolean isLoganInit;

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setIsLoganInit(boolean isLoganInit) {
            this.isLoganInit = isLoganInit;
            return this;
        }

        public InitParams build() {
            return new InitParams(this);
        }
    }
}

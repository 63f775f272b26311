package com.ixtavio.cmn.module.ui.options;

/**
 * 描述: 对话框可配置参数
 *
 */
public final class DialogOptions {
    /**
     * 对话框样式，默认继承系统对话框的
     */
    public final int style;
    /**
     * 点击返回键是否能关闭对话框
     */
    public final boolean cancelable;
    /**
     * 点击对话框外面是否能关闭对话框
     */
    public final boolean canceledOnTouchOutside;

    /**
     * Copies the builder's values once; the fields are final and cannot change afterwards.
     */
    public DialogOptions(Builder builder) {
        style = builder.style;
        cancelable = builder.cancelable;
        canceledOnTouchOutside = builder.canceledOnTouchOutside;
    }

    public final static class Builder {
        /**
         * A style of 0 means no explicit theme, so DialogWrapper uses the Dialog constructor
         * without one. Both booleans start as true.
         */
        private int style = 0;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public final Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public final Builder setNotCancelable() {
            cancelable = false;
            return this;
        }

        public final Builder setNotCanceledOnTouchOutside() {
            canceledOnTouchOutside = false;
            return this;
        }

        public final DialogOptions build() {
            return new DialogOptions(this);
        }
    }
}

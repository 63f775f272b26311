package com.ixtavio.mobad.activity.core;

import com.ixtavio.mobad.activity.AdBaseActivity;

import java.util.Map;

/**
 * What the landing page's controller is built from: its activity, the script objects of its web
 * page by name, and the page's mode.
 */
public final class ActivityConfig {
    public final AdBaseActivity context;
    public final Map<String, Object> params;
    public final int state;

    private ActivityConfig(Builder builder) {
        this.context = builder.context;
        this.params = builder.params;
        this.state = builder.state;
    }

    public static final class Builder {
        private AdBaseActivity context;
        private Map<String, Object> params;
        private int state;

        public Builder setContext(AdBaseActivity context) {
            this.context = context;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder setState(int state) {
            this.state = state;
            return this;
        }

        public ActivityConfig build() {
            return new ActivityConfig(this);
        }
    }
}

// Stand-in for Firebase Authentication's ActionCodeSettings: the continue URL of an email link.
package com.google.firebase.auth;

/**
 * handleCodeInApp and the Android package settings are dropped by this stub, whereas Firebase
 * keeps them in the settings it sends with the link.
 */
public class ActionCodeSettings {
    private final String url;

    private ActionCodeSettings(String url) {
        this.url = url;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private String url;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHandleCodeInApp(boolean status) {
            return this;
        }

        public Builder setAndroidPackageName(String androidPackageName, boolean installIfNotAvailable, String minimumVersion) {
            return this;
        }

        public ActionCodeSettings build() {
            if (url == null) throw new IllegalArgumentException("Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()");
            return new ActionCodeSettings(url);
        }
    }
}

package com.truecaller.android.sdk;

import android.content.Context;

/** Stand-in for the Truecaller SDK (not served here): how the SDK is set up. */
public class TruecallerSdkScope {

    final Context context;
    final ITrueCallback callback;
    final int sdkOptions;

    private TruecallerSdkScope(Builder builder) {
        context = builder.context;
        callback = builder.callback;
        sdkOptions = builder.sdkOptions;
    }

    public static class Builder {
        private final Context context;
        private final ITrueCallback callback;
        private int consentMode;
        private int loginTextPrefix;
        private int loginTextSuffix;
        private int ctaTextPrefix;
        private int buttonShapeOptions;
        private String privacyPolicyUrl;
        private String termsOfServiceUrl;
        private int footerType;
        private int consentTitleOption;
        private int sdkOptions;

        public Builder(Context context, ITrueCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public Builder consentMode(int consentMode) {
            this.consentMode = consentMode;
            return this;
        }

        public Builder loginTextPrefix(int loginTextPrefix) {
            this.loginTextPrefix = loginTextPrefix;
            return this;
        }

        public Builder loginTextSuffix(int loginTextSuffix) {
            this.loginTextSuffix = loginTextSuffix;
            return this;
        }

        public Builder ctaTextPrefix(int ctaTextPrefix) {
            this.ctaTextPrefix = ctaTextPrefix;
            return this;
        }

        public Builder buttonShapeOptions(int buttonShapeOptions) {
            this.buttonShapeOptions = buttonShapeOptions;
            return this;
        }

        public Builder privacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Builder termsOfServiceUrl(String termsOfServiceUrl) {
            this.termsOfServiceUrl = termsOfServiceUrl;
            return this;
        }

        public Builder footerType(int footerType) {
            this.footerType = footerType;
            return this;
        }

        public Builder consentTitleOption(int consentTitleOption) {
            this.consentTitleOption = consentTitleOption;
            return this;
        }

        public Builder sdkOptions(int sdkOptions) {
            this.sdkOptions = sdkOptions;
            return this;
        }

        /**
         * Only the context, the callback and sdkOptions reach the built scope in this stub; the
         * consent, text, button, link, footer and title options stay in the builder, whereas the
         * Truecaller SDK uses them to shape its consent screen.
         */
        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(this);
        }
    }
}

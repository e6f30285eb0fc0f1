package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for the Firebase Dynamic Links SDK (not served here): a long dynamic link, built on the
 * device as the SDK builds it: the link domain with the deep link in its "link" parameter.
 */
public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                throw new IllegalArgumentException("Link and domain URI prefix must be set");
            }
            return new DynamicLink(Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString()).build());
        }
    }
}

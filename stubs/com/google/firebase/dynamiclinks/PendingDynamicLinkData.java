package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;

/** Stand-in for the Firebase Dynamic Links SDK (not served here): a resolved link. */
public class PendingDynamicLinkData {

    private final Uri link;
    private final Bundle extensions;

    public PendingDynamicLinkData(Uri link, Bundle extensions) {
        this.link = link;
        this.extensions = extensions != null ? extensions : new Bundle();
    }

    public Uri getLink() {
        return link;
    }

    public Bundle getExtensions() {
        return extensions;
    }
}

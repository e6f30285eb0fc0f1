package com.google.firebase.appinvite;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

/** Stand-in for the Firebase App Invites SDK (not served here): the invitation a link carries. */
public class FirebaseAppInvite {

    private static final String INVITATION_ID = "invitationId";

    private final String invitationId;

    private FirebaseAppInvite(String invitationId) {
        this.invitationId = invitationId;
    }

    /** Returns null when the link data carries no invitation. */
    public static FirebaseAppInvite getInvitation(PendingDynamicLinkData data) {
        String id = data != null ? data.getExtensions().getString(INVITATION_ID) : null;
        return id != null ? new FirebaseAppInvite(id) : null;
    }

    public String getInvitationId() {
        return invitationId;
    }
}

package io.agora.rtm;

/**
 * Stand-in for the Agora RTM SDK 1.x (not served here): sends call invitations. The callee is
 * never online here, so each invitation sent fails with PEER_OFFLINE.
 */
public class RtmCallManager {

    static final int LOCAL_INVITATION_ERR_PEER_OFFLINE = 1;
    static final int INVITATION_API_CALL_ERR_NOT_LOGGEDIN = 4;

    private final RtmClient client;
    private RtmCallEventListener eventListener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation() {
            private String content;

            @Override
            public void setContent(String content) {
                this.content = content;
            }

            @Override
            public String getResponse() {
                // Always empty in this stub, whereas the SDK gives back the response the callee
                // sent with its answer.
                return "";
            }

            @Override
            public String toString() {
                return "LocalInvitation{calleeId=" + calleeId + ", content=" + content + "}";
            }
        };
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (!client.isLoggedIn()) {
            client.post(() -> callback.onFailure(new ErrorInfo(INVITATION_API_CALL_ERR_NOT_LOGGEDIN, "not logged in")));
            return;
        }
        client.post(() -> {
            callback.onSuccess(null);
            if (eventListener != null) {
                eventListener.onLocalInvitationFailure(invitation, LOCAL_INVITATION_ERR_PEER_OFFLINE);
            }
        });
    }

    public void setEventListener(RtmCallEventListener listener) {
        eventListener = listener;
    }
}

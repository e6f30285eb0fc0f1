package com.lanbera.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Branch's link service, the calls the Branch SDK makes: the install that opens its
 * first session and the opens of later ones, the fan's identity at sign-in and its logout, short
 * links, and the logged events and session close (taken and forgotten). A link is a new address on
 * this backend for each request, carrying the link's own data (the parameters the app put in, not
 * Branch's "$" ones). An identity keeps one Branch id for as long as the backend runs. No key is
 * checked.
 */
final class BranchRoutes {

    private BranchRoutes() {
    }

    static void register(BackendServer s) {
        int[] count = {0};
        Map<String, String> identityIds = new HashMap<>();

        // a new session with a new anonymous identity: at install, and again at the fan's logout
        BackendServer.Handler newSession = r -> {
            int n = ++count[0];
            JsonObject answer = new JsonObject();
            answer.addProperty("identity_id", "identity-" + n);
            answer.addProperty("device_fingerprint_id", "device-" + n);
            answer.addProperty("session_id", "session-" + n);
            answer.addProperty("link", s.store.base + "link/" + n);
            return answer;
        };
        s.post("branch/v1/install", newSession);
        s.post("branch/v1/logout", newSession);

        // a session opened again on this device keeps the device's identity
        s.post("branch/v1/open", r -> {
            JsonObject answer = new JsonObject();
            answer.add("identity_id", r.body.get("identity_id"));
            answer.addProperty("session_id", "session-" + ++count[0]);
            return answer;
        });

        s.post("branch/v1/profile", r -> {
            String id = identityIds.computeIfAbsent(r.body.get("identity").getAsString(),
                    identity -> "identity-" + ++count[0]);
            JsonObject answer = new JsonObject();
            answer.addProperty("identity_id", id);
            answer.addProperty("link", s.store.base + "link/" + id);
            return answer;
        });

        s.post("branch/v2/event/standard", r -> new JsonObject());
        s.post("branch/v1/close", r -> new JsonObject());

        s.post("branch/v1/url", r -> {
            StringBuilder link = new StringBuilder(s.store.base + "link/" + ++count[0]);
            char separator = '?';
            for (Map.Entry<String, JsonElement> entry : r.body.getAsJsonObject("data").entrySet()) {
                if (!entry.getKey().startsWith("$")) {
                    link.append(separator).append(encode(entry.getKey())).append('=')
                            .append(encode(entry.getValue().getAsString()));
                    separator = '&';
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("url", link.toString());
            return answer;
        });
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}

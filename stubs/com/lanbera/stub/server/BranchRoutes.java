package com.lanbera.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for Branch's link service, the calls the Branch SDK makes before a share: the install
 * that opens its session, then short links. A link is a new address on this backend for each
 * request, carrying the link's own data (the parameters the app put in, not Branch's "$" ones).
 * No key is checked.
 */
final class BranchRoutes {

    private BranchRoutes() {
    }

    static void register(BackendServer s) {
        int[] count = {0};

        s.post("branch/v1/install", r -> {
            int n = ++count[0];
            JsonObject answer = new JsonObject();
            answer.addProperty("identity_id", "identity-" + n);
            answer.addProperty("device_fingerprint_id", "device-" + n);
            answer.addProperty("session_id", "session-" + n);
            answer.addProperty("link", s.store.base + "link/" + n);
            return answer;
        });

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

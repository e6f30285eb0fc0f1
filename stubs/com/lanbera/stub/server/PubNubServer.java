/*
 * Answers the REST calls that pubnub-gson makes, with handle() routing each request by path
 * segment to time, publish, subscribe, history or a fixed presence reply. Each publish takes a
 * strictly rising timetoken and goes into the per-key live list (capped at 1000). Unless store=0,
 * it also goes into per-channel history (capped at 100), and then wakes waiting subscribers.
 * Subscribe with tt=0 only returns a timetoken; later calls wait up to 60 s for newer matching
 * messages.
 */
package com.lanbera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PubNub service, spoken to by the real pubnub-gson client over plain HTTP:
 * publish, subscribe (long-poll on timetokens, with the client's filter expression), history,
 * time, and presence leave/heartbeat. Messages are kept in memory per subscribe key and channel.
 */
public class PubNubServer {

    private static final int HISTORY_LIMIT = 100;
    private static final long LONG_POLL_MILLIS = 60_000;

    private final HttpServer server;
    private final Map<String, List<Message>> channels = new HashMap<>();
    /** Every message published per subscribe key, stored or not, for subscribers. */
    private final Map<String, List<Message>> live = new HashMap<>();
    private long lastTimetoken;

    private static class Message {
        final String channel;
        final long timetoken;
        final JsonElement payload;
        final JsonElement meta;
        final String publisher;

        Message(String channel, long timetoken, JsonElement payload, JsonElement meta, String publisher) {
            this.channel = channel;
            this.timetoken = timetoken;
            this.payload = payload;
            this.meta = meta;
            this.publisher = publisher;
        }
    }

    public PubNubServer(int port) throws IOException {
        server = Http.localServer(port);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for PNConfiguration.setOrigin (used with setSecure(false)). */
    public String getOrigin() {
        return "localhost:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] p = exchange.getRequestURI().getRawPath().substring(1).split("/", -1);
            Map<String, String> q = Http.parseForm(exchange.getRequestURI().getRawQuery());
            String answer;
            if (p[0].equals("time")) {
                answer = "[" + nextTimetoken() + "]";
            } else if (p[0].equals("publish") && p.length >= 6) {
                String message = p.length > 6 ? Http.pathSegment(p[6])
                        : new String(Http.readAll(exchange.getRequestBody()), "UTF-8");
                // Neither the publish key in p[1] nor the subscribe key in p[2] is checked,
                // whereas PubNub rejects keys it does not know.
                answer = publish(p[2], Http.pathSegment(p[4]), message, q);
            } else if (p[0].equals("v2") && p[1].equals("subscribe") && p.length >= 4) {
                answer = subscribe(p[2], Arrays.asList(Http.pathSegment(p[3]).split(",")), q);
            } else if (p[0].equals("v2") && p[1].equals("history") && p.length >= 6) {
                answer = history(p[3], Http.pathSegment(p[5]), q);
            } else if (p[0].equals("v2") && p[1].equals("presence")) {
                // Heartbeat and leave get OK without anything being recorded, so unlike PubNub no
                // occupancy is kept for here-now or presence events.
                answer = "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}";
            } else {
                Http.send(exchange, 404, "{\"status\":404,\"error\":true,\"message\":\"Not Found\"}");
                return;
            }
            Http.send(exchange, 200, answer);
        } catch (RuntimeException e) {
            Http.send(exchange, 400, "{\"status\":400,\"error\":true,\"message\":\"Invalid Arguments\"}");
        }
    }

    private synchronized long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000L);
        return lastTimetoken;
    }

    private synchronized String publish(String subKey, String channel, String message, Map<String, String> q) {
        long tt = nextTimetoken();
        JsonElement meta = q.containsKey("meta") ? JsonParser.parseString(q.get("meta")) : null;
        Message m = new Message(channel, tt, JsonParser.parseString(message), meta, q.get("uuid"));
        if (!"0".equals(q.get("store"))) {
            List<Message> list = channels.computeIfAbsent(subKey + "/" + channel, k -> new ArrayList<>());
            list.add(m);
            if (list.size() > HISTORY_LIMIT) {
                list.remove(0);
            }
        }
        List<Message> recent = live.computeIfAbsent(subKey, k -> new ArrayList<>());
        recent.add(m);
        if (recent.size() > 10 * HISTORY_LIMIT) {
            recent.remove(0);
        }
        notifyAll();
        return "[1,\"Sent\",\"" + tt + "\"]";
    }

    private synchronized String subscribe(String subKey, List<String> names, Map<String, String> q) {
        long since = q.containsKey("tt") ? Long.parseLong(q.get("tt")) : 0;
        JsonArray messages = new JsonArray();
        if (since == 0) {
            return envelope(nextTimetoken(), messages);
        }
        long deadline = System.currentTimeMillis() + LONG_POLL_MILLIS;
        while (true) {
            for (Message m : live.getOrDefault(subKey, new ArrayList<>())) {
                if (m.timetoken > since && names.contains(m.channel) && passes(q.get("filter-expr"), m)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("a", "1");
                    item.addProperty("f", 0);
                    item.addProperty("i", m.publisher);
                    item.addProperty("k", subKey);
                    item.addProperty("c", m.channel);
                    item.addProperty("b", m.channel);
                    item.add("d", m.payload);
                    JsonObject p = new JsonObject();
                    p.addProperty("t", String.valueOf(m.timetoken));
                    p.addProperty("r", 1);
                    item.add("p", p);
                    if (m.meta != null) {
                        item.add("u", m.meta);
                    }
                    messages.add(item);
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (messages.size() > 0 || left <= 0) {
                return envelope(Math.max(since, lastTimetoken), messages);
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return envelope(since, messages);
            }
        }
    }

    private static String envelope(long timetoken, JsonArray messages) {
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(timetoken));
        t.addProperty("r", 1);
        JsonObject env = new JsonObject();
        env.add("t", t);
        env.add("m", messages);
        return env.toString();
    }

    /**
     * Filter expressions of the form {@code name op 'value'} joined by && or ||, op being == or !=.
     * A name is looked up in the message's meta; "uuid" falls back to the publisher's uuid.
     */
    private static boolean passes(String expression, Message m) {
        // PubNub's filter language has more operators, such as numeric comparisons and LIKE, and
        // also has parentheses; here only == and != joined by && or || are read.
        if (expression == null || expression.trim().isEmpty()) {
            return true;
        }
        for (String any : expression.split("\\|\\|")) {
            boolean all = true;
            for (String term : any.split("&&")) {
                all &= test(term.trim(), m);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean test(String term, Message m) {
        boolean equal = !term.contains("!=");
        String[] sides = term.split(equal ? "==" : "!=", 2);
        if (sides.length < 2) {
            return true;
        }
        String name = sides[0].trim();
        String wanted = sides[1].trim().replaceAll("^['\"]|['\"]$", "");
        String actual = null;
        if (m.meta != null && m.meta.isJsonObject() && m.meta.getAsJsonObject().has(name)) {
            actual = m.meta.getAsJsonObject().get(name).getAsString();
        } else if (name.equals("uuid")) {
            actual = m.publisher;
        }
        return equal == wanted.equals(actual);
    }

    private synchronized String history(String subKey, String channel, Map<String, String> q) {
        List<Message> window = new ArrayList<>();
        for (Message m : channels.getOrDefault(subKey + "/" + channel, new ArrayList<>())) {
            if ((!q.containsKey("start") || m.timetoken < Long.parseLong(q.get("start")))
                    && (!q.containsKey("end") || m.timetoken >= Long.parseLong(q.get("end")))) {
                window.add(m);
            }
        }
        int count = q.containsKey("count") ? Math.min(100, Integer.parseInt(q.get("count"))) : 100;
        if (window.size() > count) {
            window = "true".equals(q.get("reverse")) ? window.subList(0, count)
                    : window.subList(window.size() - count, window.size());
        }
        boolean withToken = "true".equals(q.get("include_token"));
        boolean withMeta = "true".equals(q.get("include_meta"));
        JsonArray items = new JsonArray();
        for (Message m : window) {
            if (withToken || withMeta) {
                JsonObject item = new JsonObject();
                item.add("message", m.payload);
                if (withToken) {
                    item.addProperty("timetoken", m.timetoken);
                }
                if (withMeta) {
                    item.add("meta", m.meta != null ? m.meta : new JsonObject());
                }
                items.add(item);
            } else {
                items.add(m.payload);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(items);
        answer.add(window.isEmpty() ? 0 : window.get(0).timetoken);
        answer.add(window.isEmpty() ? 0 : window.get(window.size() - 1).timetoken);
        return answer.toString();
    }

    public static void main(String[] args) throws IOException {
        PubNubServer server = new PubNubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("PubNub stand-in at http://" + server.getOrigin() + "/ (origin " + server.getOrigin() + ")");
    }
}

package com.lanbera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The stand-in backend's state, all in memory: the artist and its catalogue (seeded from one JSON
 * file, where "{{base}}" stands for the server's own address and "-3d"/"+2h" in date fields for
 * a time relative to start), the customers with their tokens, coins and passbook, and what they
 * send (comments, likes, votes, orders, messages, tickets). Callers hold the store's lock.
 */
final class Store {

    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("^([-+])(\\d+)([mhd])$");

    static class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A customer: the public profile (UserData's fields) and what only the server knows. */
    static class Account {
        final JsonObject profile;
        long coins;
        long xp;
        String password = "";
        String roomId;
        final Set<String> purchases = new LinkedHashSet<>();
        final List<JsonObject> passbook = new ArrayList<>();
        final List<JsonObject> greetings = new ArrayList<>();
        final List<JsonObject> calls = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        final Map<String, String> devices = new LinkedHashMap<>();

        Account(JsonObject profile) {
            this.profile = profile;
        }

        String id() {
            return profile.get("_id").getAsString();
        }

        String field(String key) {
            JsonElement value = profile.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }

        String name() {
            return (field("first_name") + " " + field("last_name")).trim();
        }
    }

    final String base;
    final JsonObject seed;
    final JsonObject artist;
    final JsonObject config;
    final List<JsonObject> buckets;
    final List<JsonObject> contents;
    final List<JsonObject> events;
    final List<JsonObject> comments;
    final List<JsonObject> questions;
    final List<JsonObject> greetingsPublic;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, List<String>> likes = new HashMap<>();
    final Map<String, Map<String, String>> votes = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final List<String> outbox = new ArrayList<>();
    final Map<String, Upload> files = new HashMap<>();
    final Map<String, List<JsonObject>> rooms = new HashMap<>();
    final List<JsonObject> inbox = new ArrayList<>();
    /** Paytm orders whose checksum was made: ORDER_ID to {customer id, amount}. */
    final Map<String, String[]> paytmOrders = new HashMap<>();
    private final Random random = new Random();
    private long ids;

    Store(String seedPath, String base) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        seed = resolveDates(JsonParser.parseString(text.replace("{{base}}", base)), null).getAsJsonObject();
        artist = seed.getAsJsonObject("artist");
        config = seed.getAsJsonObject("artistconfig");
        config.add("artist", artist);
        buckets = list("buckets");
        contents = list("contents");
        events = list("events");
        comments = list("comments");
        questions = list("questions");
        greetingsPublic = list("public_greetings");
        for (JsonObject content : contents) {
            List<String> likers = new ArrayList<>();
            if (content.has("liked_by")) {
                content.remove("liked_by").getAsJsonArray().forEach(id -> likers.add(id.getAsString()));
            }
            likes.put(content.get("_id").getAsString(), likers);
        }
        for (JsonObject fan : list("customers")) {
            Account account = new Account(fan.deepCopy());
            account.profile.remove("coins");
            account.profile.remove("spent");
            account.coins = fan.has("coins") ? fan.get("coins").getAsLong() : 0;
            for (String key : new String[]{"greetings", "calls", "orders"}) {
                if (account.profile.has(key)) {
                    List<JsonObject> rows = key.equals("greetings") ? account.greetings
                            : key.equals("calls") ? account.calls : account.orders;
                    account.profile.remove(key).getAsJsonArray().forEach(e -> rows.add(e.getAsJsonObject()));
                }
            }
            accounts.put(account.id(), account);
            if (fan.has("spent")) {
                JsonObject meta = new JsonObject();
                meta.addProperty("name", "Gifts");
                account.coins += fan.get("spent").getAsLong();
                debit(account, fan.get("spent").getAsLong(), "gifts", "", meta);
            }
        }
    }

    /** A list of objects from the seed (shared, so changes stay in the seed). */
    List<JsonObject> list(String key) {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has(key)) {
            seed.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    private static JsonElement resolveDates(JsonElement element, String key) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                e.setValue(resolveDates(e.getValue(), e.getKey()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i), key));
            }
        } else if (key != null && (key.endsWith("_at") || key.startsWith("last_updated")) && element.isJsonPrimitive()) {
            Matcher m = RELATIVE.matcher(element.getAsString());
            if (m.matches()) {
                long unit = m.group(3).equals("m") ? 60_000L : m.group(3).equals("h") ? 3_600_000L : 86_400_000L;
                long offset = Long.parseLong(m.group(2)) * unit * (m.group(1).equals("-") ? -1 : 1);
                return new JsonPrimitive(format(System.currentTimeMillis() + offset));
            }
        }
        return element;
    }

    static String format(long millis) {
        synchronized (DATE) {
            return DATE.format(new Date(millis));
        }
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static long parse(String date) {
        try {
            synchronized (DATE) {
                return DATE.parse(date).getTime();
            }
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** "5 minutes ago", "in 2 hours", as the app shows under posts and events. */
    static String ago(String date) {
        long diff = (System.currentTimeMillis() - parse(date)) / 1000;
        if (diff >= 0 && diff < 60) {
            return "just now";
        }
        boolean future = diff < 0;
        diff = Math.abs(diff);
        String[] names = {"second", "minute", "hour", "day", "week", "month", "year"};
        long[] sizes = {60, 60, 24, 7, 4, 12, Long.MAX_VALUE};
        int i = 0;
        while (diff >= sizes[i]) {
            diff /= sizes[i++];
        }
        String span = diff + " " + names[i] + (diff == 1 ? "" : "s");
        return future ? "in " + span : span + " ago";
    }

    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++ids);
    }

    String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(i == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
        }
        return s.toString();
    }

    String hex(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) {
            s.append(Integer.toHexString(random.nextInt(16)));
        }
        return s.toString();
    }

    // Customers and tokens.

    Account byToken(String token) {
        String id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    Account find(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (value.equalsIgnoreCase(account.field(key))) {
                return account;
            }
        }
        return null;
    }

    Account create(JsonObject fields) {
        JsonObject profile = new JsonObject();
        profile.addProperty("_id", newId());
        for (String key : new String[]{"first_name", "last_name", "email", "mobile", "mobile_code", "gender", "identity",
                "google_id", "facebook_id", "truecaller_id"}) {
            profile.addProperty(key, fields.has(key) && !fields.get(key).isJsonNull() ? fields.get(key).getAsString() : "");
        }
        profile.addProperty("email", profile.get("email").getAsString().toLowerCase());
        // no photo yet: the app tells a missing picture by null
        profile.add("picture", JsonNull.INSTANCE);
        profile.addProperty("dob", "");
        profile.addProperty("email_verified", false);
        profile.addProperty("mobile_verified", false);
        profile.addProperty("status", "active");
        profile.addProperty("created_at", now());
        Account account = new Account(profile);
        accounts.put(account.id(), account);
        return account;
    }

    String issueToken(Account account) {
        String token = hex(64);
        tokens.put(token, account.id());
        return token;
    }

    /** The public profile, with its completion and badges worked out. */
    JsonObject userView(Account account) {
        JsonObject user = account.profile.deepCopy();
        boolean complete = true;
        for (String key : new String[]{"first_name", "last_name", "email", "mobile", "gender", "dob", "picture"}) {
            complete &= !account.field(key).isEmpty();
        }
        user.addProperty("profile_completed", complete && account.profile.get("email_verified").getAsBoolean()
                && account.profile.get("mobile_verified").getAsBoolean());
        JsonArray badges = new JsonArray();
        for (JsonElement badge : seed.getAsJsonArray("badges")) {
            if (spent(account) >= badge.getAsJsonObject().get("min_spent").getAsLong()) {
                badges.add(badge);
            }
        }
        user.add("badges", badges);
        user.remove("google_id");
        user.remove("facebook_id");
        user.remove("truecaller_id");
        return user;
    }

    long spent(Account account) {
        long total = 0;
        for (JsonObject entry : account.passbook) {
            if (entry.get("txn_type").getAsString().equals("paid")) {
                total += entry.get("coins").getAsLong();
            }
        }
        return total;
    }

    /** Fans ordered by the coins they spent, highest first. */
    List<Account> leaderboard() {
        List<Account> fans = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (spent(account) > 0 && "active".equals(account.field("status"))) {
                fans.add(account);
            }
        }
        fans.sort((a, b) -> Long.compare(spent(b), spent(a)));
        return fans;
    }

    /** The profile ids lists the app keeps locally: liked and bought contents, stickers, room. */
    JsonObject metaIds(Account account) {
        JsonObject meta = new JsonObject();
        JsonArray liked = new JsonArray();
        likes.forEach((id, likers) -> {
            if (likers.contains(account.id())) {
                liked.add(id);
            }
        });
        JsonArray bought = new JsonArray();
        account.purchases.forEach(bought::add);
        meta.add("like_content_ids", liked);
        meta.add("purchase_content_ids", bought);
        meta.addProperty("purchase_stickers", account.purchases.contains("stickers") ? "true" : "false");
        meta.addProperty("directline_room_id", account.roomId == null ? "" : account.roomId);
        return meta;
    }

    // OTPs: "sent" by writing them to the outbox (printed as an SMS or mail gateway would log).

    String sendOtp(String to, String channel) {
        String otp = digits(6);
        otps.put(to.toLowerCase(), otp + "@" + (System.currentTimeMillis() + 600_000L));
        send(channel, to, otp + " is your one time password. It is valid for 10 minutes.");
        return otp;
    }

    /** An SMS or mail "sent": kept in the outbox and printed, as a gateway's log would show it. */
    void send(String channel, String to, String text) {
        String line = "[outbox] " + channel + " to " + to + ": " + text;
        outbox.add(line);
        System.out.println(line);
    }

    String lastOtp(String to) {
        String key = to.toLowerCase();
        for (Map.Entry<String, String> e : otps.entrySet()) {
            if (e.getKey().equals(key) || e.getKey().endsWith(key)) {
                return e.getValue().split("@")[0];
            }
        }
        return null;
    }

    boolean checkOtp(String to, String otp) {
        String[] expected = otps.getOrDefault(to.toLowerCase(), "@0").split("@");
        if (expected[0].equals(otp) && Long.parseLong(expected[1]) > System.currentTimeMillis()) {
            otps.remove(to.toLowerCase());
            return true;
        }
        return false;
    }

    // Coins: every change is a passbook entry (LedgerInnerObject's fields), newest first.

    JsonObject credit(Account account, long coins, String txnType, String entity, String entityId, JsonObject meta) {
        return entry(account, coins, txnType, entity, entityId, meta);
    }

    JsonObject debit(Account account, long coins, String entity, String entityId, JsonObject meta) {
        if (coins < 0 || account.coins < coins) {
            throw new BackendServer.ApiError(422, "You do not have enough coins. Please recharge your wallet.");
        }
        return entry(account, coins, "paid", entity, entityId, meta);
    }

    private JsonObject entry(Account account, long coins, String txnType, String entity, String entityId, JsonObject meta) {
        JsonObject entry = new JsonObject();
        long before = account.coins;
        account.coins += txnType.equals("paid") ? -coins : coins;
        account.xp += coins;
        entry.addProperty("_id", newId());
        entry.addProperty("entity", entity);
        entry.addProperty("entity_id", entityId);
        entry.addProperty("platform", "android");
        entry.addProperty("platform_version", "3.0.9");
        entry.addProperty("xp", coins);
        entry.addProperty("coins", coins);
        entry.addProperty("total_coins", coins);
        entry.addProperty("quantity", 1);
        entry.addProperty("amount", meta.has("transaction_price") ? meta.get("transaction_price").getAsString() : "");
        entry.addProperty("coins_before_txn", before);
        entry.addProperty("coins_after_txn", account.coins);
        entry.addProperty("txn_type", txnType);
        entry.addProperty("status", "success");
        entry.addProperty("created_at", now());
        entry.addProperty("updated_at", now());
        entry.addProperty("passbook_applied", true);
        entry.add("meta_info", meta);
        entry.add("artist", artist);
        account.passbook.add(0, entry);
        return entry;
    }

    // Contents.

    JsonObject content(String id) {
        for (JsonObject c : contents) {
            if (c.get("_id").getAsString().equals(id)) {
                return c;
            }
        }
        for (JsonObject e : events) {
            if (e.get("_id").getAsString().equals(id)) {
                return e;
            }
        }
        return null;
    }

    JsonObject needContent(String id) {
        JsonObject content = content(id);
        if (content == null) {
            throw new BackendServer.ApiError(404, "Content not found.");
        }
        return content;
    }

    JsonObject bucket(String idOrCode) {
        for (JsonObject b : buckets) {
            if (b.get("_id").getAsString().equals(idOrCode) || b.get("code").getAsString().equals(idOrCode)) {
                return b;
            }
        }
        return null;
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static long coinsOf(JsonObject object) {
        String coins = str(object, "coins");
        return coins.isEmpty() ? 0 : Long.parseLong(coins);
    }

    /** A content as the app gets it: counts from the state, the human date and its lock. */
    JsonObject contentView(JsonObject content, Account viewer) {
        JsonObject view = content.deepCopy();
        String id = str(content, "_id");
        int children = 0;
        for (JsonObject c : contents) {
            children += id.equals(str(c, "parent_id")) ? 1 : 0;
        }
        int commentCount = 0;
        for (JsonObject c : comments) {
            commentCount += id.equals(str(c, "content_id")) && str(c, "parent_id").isEmpty() ? 1 : 0;
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("likes", likes.getOrDefault(id, new ArrayList<>()).size());
        stats.addProperty("comments", commentCount);
        stats.addProperty("childrens", children);
        view.add("stats", stats);
        boolean paid = coinsOf(content) > 0;
        view.addProperty("commercial_type", paid ? "paid" : "free");
        view.addProperty("locked", String.valueOf(paid && (viewer == null || !viewer.purchases.contains(id))));
        if (content.has("created_at")) {
            view.addProperty("date_diff_for_human", ago(str(content, "created_at")));
        }
        JsonObject bucket = bucket(str(content, "bucket_id"));
        if (bucket != null) {
            view.add("bucket", bucket);
        }
        if ("poll".equals(str(content, "type"))) {
            pollView(view, viewer);
        }
        return view;
    }

    private void pollView(JsonObject view, Account viewer) {
        Map<String, String> cast = votes.getOrDefault(str(view, "_id"), new HashMap<>());
        int total = 0;
        for (JsonElement option : view.getAsJsonArray("options")) {
            JsonObject o = option.getAsJsonObject();
            long count = o.get("votes").getAsLong() + cast.values().stream().filter(str(o, "_id")::equals).count();
            o.addProperty("votes", count);
            total += count;
        }
        view.addProperty("total_votes", String.valueOf(total));
        boolean expired = parse(str(view, "expired_at")) < System.currentTimeMillis();
        view.addProperty("is_expired", expired);
        view.addProperty("expired_at", expired ? "Poll Ended" : ago(str(view, "expired_at")).replace("in ", ""));
        view.addProperty("my_vote", viewer == null ? "" : cast.getOrDefault(viewer.id(), ""));
    }

    // Media: seeded data points at /media/<name>; each image is drawn once, from its name.

    private final Map<String, Upload> media = new HashMap<>();

    Upload media(String name) throws IOException {
        if (!name.matches("[\\w./-]+\\.(jpg|jpeg|png)")) {
            return null;
        }
        Upload image = media.get(name);
        if (image == null) {
            int hash = name.hashCode();
            BufferedImage canvas = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = canvas.createGraphics();
            g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, 320, 320);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(canvas, "png", out);
            image = new Upload("image/png", out.toByteArray());
            media.put(name, image);
        }
        return image;
    }

    /** A seeded web page (terms, policies, game pages). */
    Upload page(String name) {
        JsonElement html = seed.getAsJsonObject("pages").get(name);
        return html == null ? null : new Upload("text/html; charset=utf-8", html.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps an upload and gives the address it is served at. */
    String keep(Upload upload) {
        String name = newId() + (upload.contentType.endsWith("png") ? ".png" : ".jpg");
        files.put(name, upload);
        return base + "files/" + name;
    }
}

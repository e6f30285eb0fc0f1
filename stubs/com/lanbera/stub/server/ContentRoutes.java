package com.lanbera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanbera.stub.server.BackendServer.ApiError;
import com.lanbera.stub.server.BackendServer.Req;
import com.lanbera.stub.server.Store.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.lanbera.stub.server.BackendServer.ok;
import static com.lanbera.stub.server.BackendServer.page;
import static com.lanbera.stub.server.Store.str;

/**
 * The artist's side: config, menu, home page, bucket contents and their children, stories,
 * content detail, polls, comments and replies (text and stickers), likes, reports, top fans,
 * Q&A, help and support, and the games list.
 */
final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(BackendServer s) {
        Store store = s.store;

        s.get("artist/config", r -> {
            JsonObject data = new JsonObject();
            JsonObject config = store.config.deepCopy();
            config.getAsJsonObject("artist").addProperty("date_diff_for_human",
                    Store.ago(str(store.artist, "last_visited_at")));
            data.add("artistconfig", config);
            data.add("rewardprogram", store.seed.get("rewardprogram"));
            data.add("app_config", store.seed.get("app_config"));
            return ok("Artist config", data);
        });

        s.get("artist/buckets", r -> {
            JsonArray list = new JsonArray();
            store.buckets.stream().filter(b -> "active".equals(str(b, "status"))).forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok("Buckets", data);
        });

        s.get("artist/top-fans", r -> {
            JsonArray board = new JsonArray();
            for (Account fan : store.leaderboard()) {
                JsonObject user = store.userView(fan);
                JsonObject row = new JsonObject();
                for (String key : new String[]{"_id", "first_name", "last_name", "identity", "picture"}) {
                    row.add(key, user.get(key));
                }
                JsonArray badges = user.getAsJsonArray("badges");
                row.add("badge", badges.size() > 0 ? badges.get(badges.size() - 1)
                        : store.seed.getAsJsonArray("badges").get(0));
                board.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("fan_of_the_month", board.size() > 0 ? board.get(0) : null);
            data.add("leader_board_users", board);
            return ok("Top fans", data);
        });

        s.get("home", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject section : store.list("home")) {
                JsonObject row = new JsonObject();
                row.addProperty("type", str(section, "type"));
                row.addProperty("name", str(section, "name"));
                JsonArray items = new JsonArray();
                if (section.has("banners")) {
                    items = section.getAsJsonArray("banners").deepCopy();
                } else {
                    JsonObject bucket = store.bucket(str(section, "bucket"));
                    row.add("bucket", bucket);
                    List<JsonObject> list = listed(store, r, str(bucket, "_id"), "");
                    list.subList(0, Math.min(list.size(), section.get("limit").getAsInt())).forEach(items::add);
                }
                row.add(str(section, "type").equals("banner") ? "banners" : "contents", items);
                rows.add(row);
            }
            return ok("Home", page(rows, r.num("page", 1), 10, "list", "paginate_data"));
        });

        s.get("artist/{artist_id}/events/upcoming", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject event : store.events) {
                String status = eventStatus(event);
                if (!status.equals("ended")) {
                    JsonObject view = store.contentView(event, null);
                    view.addProperty("status", status);
                    view.addProperty("date_diff_for_human", Store.ago(str(event, "schedule_at")));
                    list.add(view);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(list.size() == 0 ? "No upcoming events." : "Upcoming events", data);
        });

        BackendServer.Handler bucketContents = r -> {
            List<JsonObject> list = listed(store, r, r.need("bucket_id"), r.str("parent_id"));
            return ok("Contents", page(list, r.num("page", 1), r.num("per_page", 10), "list", "paginate_data"));
        };
        s.get("bucket/contents", bucketContents);
        s.get("bucket/contents/v1", bucketContents);
        s.get("bucket/contents/children", bucketContents);

        s.get("bucket/stories", r -> {
            JsonObject bucket = store.bucket(r.str("bucket_id"));
            List<JsonObject> list = listed(store, r, bucket == null ? "" : str(bucket, "_id"), "");
            if (r.str("active").equals("true")) {
                list.removeIf(c -> Store.parse(str(c, "created_at")) < System.currentTimeMillis() - 86_400_000L);
            }
            return ok(list.isEmpty() ? "No stories." : "Stories", page(list, 1, Math.max(1, list.size()), "list", "paginate_data"));
        });

        BackendServer.Handler detail = r -> {
            JsonObject data = new JsonObject();
            data.add("content", store.contentView(store.needContent(r.need("content_id")), store.byToken(r.token)));
            return ok("Content", data);
        };
        s.get("content/detail", detail);
        s.get("content/detail/v1", detail);

        s.post("content/poll/vote", r -> {
            Account me = r.user();
            JsonObject poll = store.needContent(r.need("content_id"));
            boolean known = false;
            for (JsonElement option : poll.getAsJsonArray("options")) {
                known |= str(option.getAsJsonObject(), "_id").equals(r.need("option_id"));
            }
            if (!known || Store.parse(str(poll, "expired_at")) < System.currentTimeMillis()) {
                throw new ApiError(422, known ? "This poll has ended." : "No such option in this poll.");
            }
            store.votes.computeIfAbsent(str(poll, "_id"), k -> new HashMap<>()).put(me.id(), r.str("option_id"));
            return ok("Your vote has been recorded.", store.contentView(poll, me));
        });

        s.post("content/likes", r -> {
            Account me = r.user();
            String id = str(store.needContent(r.need("content_id")), "_id");
            List<String> likers = store.likes.computeIfAbsent(id, k -> new ArrayList<>());
            boolean like = !r.str("like").matches("0|false");
            likers.remove(me.id());
            if (like) {
                likers.add(0, me.id());
            }
            JsonObject data = new JsonObject();
            data.addProperty("likes", likers.size());
            return ok(like ? "Liked." : "Like removed.", data);
        });

        s.get("content/likes", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (String id : store.likes.getOrDefault(r.need("content_id"), new ArrayList<>())) {
                JsonObject user = store.userView(store.accounts.get(id));
                JsonObject customer = new JsonObject();
                for (String key : new String[]{"_id", "first_name", "last_name", "picture"}) {
                    customer.add(key, user.get(key));
                }
                JsonObject row = new JsonObject();
                row.add("customer", customer);
                rows.add(row);
            }
            return ok("Likes", page(rows, r.num("page", 1), r.num("per_page", 15), "list", "paginate_data"));
        });

        s.get("content/comments", r -> comments(store, r, r.need("content_id"), ""));
        s.get("comment/replies", r -> comments(store, r, "", r.need("parent_id")));
        s.post("content/comments", r -> comment(store, r, false, false));
        s.post("comment/replies", r -> comment(store, r, true, false));
        s.post("content/comments/sticker", r -> comment(store, r, false, true));
        s.post("comment/replies/sticker", r -> comment(store, r, true, true));

        s.post("content/report", r -> {
            Account me = r.user();
            store.needContent(r.need("content_id"));
            JsonObject report = new JsonObject();
            report.addProperty("_id", store.newId());
            report.addProperty("customer_id", me.id());
            report.addProperty("content_id", r.str("content_id"));
            report.addProperty("reason", r.str("reason").isEmpty() ? r.str("tag") : r.str("reason"));
            report.addProperty("created_at", Store.now());
            store.inbox.add(report);
            return ok("Thank you. Our team will review this content.", null);
        });

        s.get("gifts", r -> {
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject gift : store.list(r.str("type").equals("stickers") ? "stickers" : "gifts")) {
                if (!r.str("commercial_type").equals("paid") || Store.coinsOf(gift) > 0) {
                    list.add(gift);
                }
            }
            data.add("list", list);
            data.add("quantities", store.seed.get("gift_quantities"));
            data.addProperty("stickers_price", str(store.seed, "stickers_price"));
            return ok("Gifts", data);
        });

        s.get("ask/questions", r -> {
            List<JsonObject> answered = new ArrayList<>();
            for (JsonObject q : store.questions) {
                if (!str(q, "answer").isEmpty()) {
                    answered.add(q);
                }
            }
            return ok("Questions", page(answered, r.num("page", 1), 10, "list", "paginate"));
        });

        s.post("ask/questions", r -> {
            Account me = r.user();
            JsonObject question = new JsonObject();
            question.addProperty("_id", store.newId());
            question.addProperty("question", r.need("question"));
            question.addProperty("answer", "");
            question.addProperty("status", "pending");
            question.addProperty("created_at", Store.now());
            question.addProperty("updated_at", Store.now());
            JsonObject customer = new JsonObject();
            customer.addProperty("_id", me.id());
            customer.addProperty("name", me.name());
            customer.addProperty("picture", me.field("picture"));
            question.add("customer", customer);
            store.questions.add(0, question);
            return ok("Your question has been sent. You will see it here once it is answered.", question);
        });

        s.get("help/capture-types", r -> {
            JsonObject data = new JsonObject();
            data.add("capture_types", store.seed.get("capture_types"));
            return ok("Capture types", data);
        });

        s.post("help/tickets", r -> {
            String type = r.need("capture_type");
            if (!store.seed.getAsJsonObject("capture_types").has(type)) {
                throw new ApiError(422, "The selected capture type is invalid.");
            }
            JsonObject ticket = r.body.deepCopy();
            if (!r.need("email").matches("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$")) {
                throw new ApiError(422, "The email must be a valid email address.");
            }
            r.need("name");
            r.need("description");
            String number = store.digits(8);
            ticket.addProperty("ticket_id", number);
            ticket.addProperty("created_at", Store.now());
            store.inbox.add(ticket);
            store.send("MAIL", r.str("email"), "Your ticket #" + number + " (" + type + ") was received.");
            return ok("Your ticket #" + number + " has been raised. We will get back to you at " + r.str("email") + ".", null);
        });

        s.get("gamezop/games", r -> {
            r.need("id");
            JsonObject answer = new JsonObject();
            answer.add("games", store.seed.get("games"));
            return answer;
        });
    }

    /** A bucket's active contents (or one parent's children), as listed to the app. */
    static List<JsonObject> listed(Store store, Req r, String bucketId, String parentId) {
        Account viewer = store.byToken(r.token);
        String age = r.str("age_rating");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.contents) {
            if (str(c, "bucket_id").equals(bucketId) && str(c, "parent_id").equals(parentId)
                    && !"inactive".equals(str(c, "status"))
                    && (!age.matches("\\d+") || !c.has("age_restriction") || c.get("age_restriction").getAsInt() <= Integer.parseInt(age))) {
                list.add(store.contentView(c, viewer));
            }
        }
        return list;
    }

    static String eventStatus(JsonObject event) {
        long start = Store.parse(str(event, "schedule_at"));
        long end = start + Long.parseLong(str(event, "duration")) * 60_000L;
        long now = System.currentTimeMillis();
        return now < start ? "upcoming" : now < end ? "live" : "ended";
    }

    private static JsonElement comments(Store store, Req r, String contentId, String parentId) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = store.comments.size() - 1; i >= 0; i--) {
            JsonObject c = store.comments.get(i);
            if (parentId.isEmpty() ? contentId.equals(str(c, "content_id")) && str(c, "parent_id").isEmpty()
                    : parentId.equals(str(c, "parent_id"))) {
                rows.add(commentView(store, c));
            }
        }
        return ok("Comments", page(rows, r.num("page", 1), r.num("per_page", 10), "list", "paginate_data"));
    }

    private static JsonObject commentView(Store store, JsonObject c) {
        JsonObject view = c.deepCopy();
        Account author = store.accounts.get(str(c, "customer_id"));
        if (author != null) {
            view.add("user", store.userView(author));
            view.addProperty("customer_name", author.name());
        }
        view.addProperty("date_diff_for_human", Store.ago(str(c, "created_at")));
        int replies = 0;
        for (JsonObject other : store.comments) {
            replies += str(c, "_id").equals(str(other, "parent_id")) ? 1 : 0;
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("replies", replies);
        view.add("stats", stats);
        return view;
    }

    /** A comment or reply; a sticker one is paid for unless the customer owns all stickers. */
    private static JsonElement comment(Store store, Req r, boolean reply, boolean sticker) {
        Account me = r.user();
        JsonObject content = store.needContent(r.need("content_id"));
        JsonObject c = new JsonObject();
        c.addProperty("_id", store.newId());
        c.addProperty("content_id", str(content, "_id"));
        if (reply) {
            String parent = r.need("parent_id");
            if (store.comments.stream().noneMatch(o -> str(o, "_id").equals(parent))) {
                throw new ApiError(404, "Comment not found.");
            }
            c.addProperty("parent_id", parent);
            c.addProperty("replied_by", "customer");
        } else {
            c.addProperty("commented_by", "customer");
        }
        c.addProperty("customer_id", me.id());
        c.addProperty("comment", r.need("comment"));
        c.addProperty("type", sticker ? "stickers" : r.str("type").isEmpty() ? "text" : r.str("type"));
        c.addProperty("status", "active");
        c.addProperty("created_at", Store.now());
        JsonObject data = new JsonObject();
        if (sticker) {
            JsonObject gift = CoinRoutes.item(store, "stickers", r.need("gift_id"));
            if (!me.purchases.contains("stickers")) {
                long quantity = Math.max(1, r.num("total_quantity", 1));
                JsonObject meta = new JsonObject();
                meta.addProperty("type", "stickers");
                meta.addProperty("name", str(gift, "name"));
                meta.addProperty("thumb", str(gift.getAsJsonObject("photo"), "thumb"));
                store.debit(me, Store.coinsOf(gift) * quantity, "stickers", str(gift, "_id"), meta);
            }
            data.addProperty("coins_after_purchase", String.valueOf(me.coins));
        }
        store.comments.add(c);
        data.add("comment", commentView(store, c));
        return ok(reply ? "Your reply has been posted." : "Your comment has been posted.", data);
    }
}

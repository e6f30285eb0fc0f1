/*
 * Registers BackendServer handlers for live-event keys and channel status, feedback, video
 * greetings, private calls, wardrobe orders and direct-line chat, each reading a Req and changing
 * the shared in-memory Store. Paid requests run their input checks before calling store.debit, so
 * a rejected request debits nothing; the new row then goes to the front of the customer's list.
 * Fetching live keys stores "live:<event id>" in the account's devices, and the channel-status
 * route reads that back as the audience. Direct-line posts need the room made by
 * directline/subscribe, and the first customer message is followed by one producer system message.
 */
package com.lanbera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanbera.stub.server.BackendServer.ApiError;
import com.lanbera.stub.server.BackendServer.Req;
import com.lanbera.stub.server.Store.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lanbera.stub.server.BackendServer.ok;
import static com.lanbera.stub.server.BackendServer.page;
import static com.lanbera.stub.server.Store.str;

/**
 * Paid services: live events (keys, channel status, feedback), video greetings, private video
 * calls, wardrobe orders and the direct line.
 */
final class ServiceRoutes {

    private ServiceRoutes() {
    }

    static void register(BackendServer s) {
        Store store = s.store;

        s.get("live/keys", r -> liveKeys(store, r, r.need("event_id")));
        s.get("live/rtm-token", r -> liveKeys(store, r, r.need("channel")));
        s.get("live/agora-token", r -> liveKeys(store, r, r.need("channel")));

        s.get("dev/v1/channel/user/{app_id}/{channel}", r -> {
            JsonObject data = new JsonObject();
            JsonObject event = eventOn(store, r.str("channel"));
            boolean live = event != null && ContentRoutes.eventStatus(event).equals("live");
            data.addProperty("channel_exist", live);
            data.addProperty("mode", 2);
            JsonArray broadcasters = new JsonArray();
            JsonArray audience = new JsonArray();
            if (live) {
                broadcasters.add(event.getAsJsonObject("agora_config").get("uid"));
                for (Account account : store.accounts.values()) {
                    if (account.devices.containsKey("live:" + str(event, "_id"))) {
                        audience.add(uid(account));
                    }
                }
            }
            data.add("broadcasters", broadcasters);
            data.add("audience", audience);
            data.addProperty("audience_total", audience.size());
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("data", data);
            return answer;
        });

        s.post("live/feedback", r -> feedback(store, r, store.needContent(r.need("entity_id"))));
        s.post("feedback", r -> feedback(store, r, null));

        s.get("greetings/quota", r -> {
            JsonObject shoutout = new JsonObject();
            shoutout.addProperty("quota_remaining", quotaLeft(store));
            JsonObject data = new JsonObject();
            data.add("shoutout", shoutout);
            return ok("Greetings quota", data);
        });

        s.get("greetings/public", r -> ok("Greetings", page(store.greetingsPublic, r.num("page", 1), 10, "list", "paginate")));

        s.get("customer/greetings", r ->
                ok("Your greetings", page(withStatus(r.user().greetings, r.str("status")), r.num("page", 1), 10, "list", "paginate")));

        s.post("greetings", r -> {
            Account me = r.user();
            JsonObject shoutoutConfig = store.config.getAsJsonObject("shoutout");
            String date = r.need("schedule_at");
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || Store.parse(date + " 23:59:59") < System.currentTimeMillis()) {
                throw new ApiError(422, "Please pick a date in the future.");
            }
            if (quotaLeft(store) < 1) {
                throw new ApiError(422, "All greeting slots are taken for now. Please try again later.");
            }
            JsonObject occasion = new JsonObject();
            occasion.addProperty("name", r.str("other_occassion_name").isEmpty() ? "Greeting" : r.str("other_occassion_name"));
            for (JsonObject o : store.list("occasions")) {
                if (str(o, "_id").equals(r.str("occassion_id"))) {
                    occasion = o;
                }
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "shoutout");
            meta.addProperty("name", "Video greeting (" + str(occasion, "name") + ")");
            JsonObject entry = store.debit(me, Long.parseLong(str(shoutoutConfig, "greeting_coins")), "shoutout", "", meta);
            JsonObject greeting = new JsonObject();
            greeting.addProperty("_id", store.newId());
            greeting.addProperty("passbook_id", str(entry, "_id"));
            greeting.add("occasion", occasion);
            greeting.addProperty("schedule_at", date + " 00:00:00");
            for (String key : new String[]{"message", "to_name", "from_name", "relationship", "from_mobile_code", "from_mobile"}) {
                greeting.addProperty(key, r.str(key));
            }
            greeting.addProperty("make_private", r.str("make_private").equals("true"));
            greeting.addProperty("status", "pending");
            greeting.addProperty("reason", "");
            greeting.addProperty("created_at", Store.now());
            greeting.add("history", history("pending"));
            entry.addProperty("entity_id", str(greeting, "_id"));
            me.greetings.add(0, greeting);
            JsonObject passbook = new JsonObject();
            passbook.addProperty("_id", str(entry, "_id"));
            JsonObject data = new JsonObject();
            data.add("passbook", passbook);
            data.add("shoutout", greeting);
            data.addProperty("coins_after_txn", me.coins);
            return ok("Your greeting request has been placed.", data);
        });

        s.get("customer/private-calls", r ->
                ok("Your private calls", page(withStatus(r.user().calls, r.str("status")), r.num("page", 1), 10, "list", "paginate")));

        s.post("private-calls", r -> {
            Account me = r.user();
            JsonObject callConfig = store.config.getAsJsonObject("private_video_call");
            int duration = r.num("duration", 0);
            long coins = -1;
            for (JsonElement rate : callConfig.getAsJsonArray("ratecard")) {
                if (rate.getAsJsonObject().get("duration").getAsInt() == duration) {
                    coins = rate.getAsJsonObject().get("coins").getAsLong();
                }
            }
            if (coins < 0 && duration == callConfig.get("time_interval").getAsInt()) {
                coins = callConfig.get("coins").getAsLong();
            }
            if (coins < 0) {
                throw new ApiError(422, "Please choose a call duration.");
            }
            if (!r.need("mobile").matches("\\d{7,15}") || !r.need("email").matches("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$")) {
                throw new ApiError(422, "Please enter a valid mobile number and email address.");
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "privatecall");
            meta.addProperty("name", "Private video call (" + duration + " min)");
            JsonObject entry = store.debit(me, coins, "privatecall", "", meta);
            JsonObject call = new JsonObject();
            call.addProperty("_id", store.newId());
            call.addProperty("passbook_id", str(entry, "_id"));
            call.addProperty("status", "pending");
            call.addProperty("coins", coins);
            call.addProperty("duration", duration);
            call.addProperty("message", r.need("message"));
            call.addProperty("reason", "");
            call.addProperty("url", "");
            call.addProperty("created_at", Store.now());
            call.addProperty("scheduled_at", "");
            entry.addProperty("entity_id", str(call, "_id"));
            me.calls.add(0, call);
            JsonObject data = new JsonObject();
            data.addProperty("coin_after_transaction", me.coins);
            data.addProperty("passbook_id", str(entry, "_id"));
            return ok("Your " + duration + " minute call request is waiting for a slot. We will write to "
                    + r.str("email") + " with the time.", data);
        });

        s.get("wardrobe/items", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : store.list("wardrobe")) {
                if (r.str("type").isEmpty() || r.str("type").equals(str(item, "type"))) {
                    JsonObject view = item.deepCopy();
                    view.addProperty("outofstock", item.get("stock").getAsInt() <= 0 ? "yes" : "no");
                    items.add(view);
                }
            }
            return ok("Wardrobe", page(items, r.num("page", 1), 10, "lists", "paginate_data"));
        });

        s.post("wardrobe/orders", r -> {
            Account me = r.user();
            JsonObject item = CoinRoutes.item(store, "wardrobe", r.need("product_id"));
            if (item.get("stock").getAsInt() <= 0) {
                throw new ApiError(422, "Sorry, this item is out of stock.");
            }
            if (r.need("delivery_name").length() < 2 || !r.need("delivery_mobile").matches("\\+?\\d{8,16}")
                    || !r.need("delivery_email").matches("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$")) {
                throw new ApiError(422, "Please enter a valid name, mobile number and email address for delivery.");
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "wardrobe");
            meta.addProperty("name", str(item, "name"));
            JsonObject entry = store.debit(me, Store.coinsOf(item), "wardrobe", str(item, "_id"), meta);
            item.addProperty("stock", item.get("stock").getAsInt() - 1);
            JsonObject product = new JsonObject();
            product.addProperty("name", str(item, "name"));
            product.add("media", item.get("media"));
            JsonObject delivery = new JsonObject();
            delivery.addProperty("delivery_status", "ordered");
            for (String key : new String[]{"delivery_name", "delivery_mobile", "delivery_email"}) {
                delivery.addProperty(key.substring(9), r.str(key));
            }
            JsonObject order = new JsonObject();
            order.addProperty("_id", store.newId());
            order.addProperty("passbook_id", str(entry, "_id"));
            order.add("product", product);
            order.addProperty("coins", str(item, "coins"));
            order.addProperty("created_at", Store.now());
            order.add("delivery_info", delivery);
            me.orders.add(0, order);
            JsonObject purchase = new JsonObject();
            purchase.addProperty("coins_after_txn", String.valueOf(me.coins));
            JsonObject data = new JsonObject();
            data.add("purchase", purchase);
            return ok("Your order has been placed. It will be delivered to " + r.str("delivery_name") + ".", data);
        });

        s.get("customer/wardrobe/orders", r -> ok("Your orders", page(r.user().orders, r.num("page", 1), 10, "lists", "paginate_data")));

        s.post("directline/subscribe", r -> {
            Account me = r.user();
            if (me.roomId == null) {
                me.roomId = store.newId();
                store.rooms.put(me.roomId, new ArrayList<>());
            }
            JsonObject data = new JsonObject();
            data.addProperty("directline_room_id", me.roomId);
            return ok("You are subscribed to the direct line.", data);
        });

        s.get("directline/{room_id}/messages", r -> {
            List<JsonObject> messages = room(store, r);
            List<JsonObject> newestFirst = new ArrayList<>(messages);
            Collections.reverse(newestFirst);
            JsonObject data = page(newestFirst, r.num("page", 1), 20, "list", "paginate");
            JsonArray page = data.getAsJsonArray("list");
            JsonArray oldestFirst = new JsonArray();
            for (int i = page.size() - 1; i >= 0; i--) {
                oldestFirst.add(page.get(i));
            }
            data.add("list", oldestFirst);
            JsonObject roomState = new JsonObject();
            roomState.addProperty("send_message", true);
            data.add("message_room", roomState);
            return ok(messages.isEmpty() ? "Say hello! Your messages reach the artist directly." : "Messages", data);
        });

        s.post("directline/messages", r -> directLine(store, r));
        s.post("directline/photos", r -> directLine(store, r));
    }

    private static JsonObject eventOn(Store store, String channel) {
        for (JsonObject event : store.events) {
            JsonObject agora = event.getAsJsonObject("agora_config");
            if (str(event, "_id").equals(channel) || str(agora, "channel_namespace").equals(channel)) {
                return event;
            }
        }
        return channel.equals(str(store.config, "channel_namespace")) && !store.events.isEmpty() ? store.events.get(0) : null;
    }

    private static int uid(Account account) {
        return Math.abs(account.id().hashCode() % 1_000_000) + 1000;
    }

    /** Keys for watching an event: Agora tokens and the customer's uid on the channel. */
    private static JsonElement liveKeys(Store store, Req r, String eventOrChannel) {
        Account me = r.user();
        JsonObject event = eventOn(store, eventOrChannel);
        if (event == null) {
            throw new ApiError(404, "No such live event.");
        }
        if (ContentRoutes.eventStatus(event).equals("ended")) {
            throw new ApiError(422, "This live event has ended.");
        }
        me.devices.put("live:" + str(event, "_id"), Store.now());
        JsonObject data = new JsonObject();
        data.addProperty("token", "006" + store.hex(96));
        data.addProperty("uid", uid(me));
        data.addProperty("access_token", store.hex(40));
        data.addProperty("rtm_token", "006" + store.hex(96));
        data.addProperty("customer_id", me.id());
        data.addProperty("customer_uid", uid(me));
        data.addProperty("agora_id", str(store.config, "agora_id"));
        data.addProperty("channel_namespace", str(event.getAsJsonObject("agora_config"), "channel_namespace"));
        return ok("Live keys", data);
    }

    private static JsonElement feedback(Store store, Req r, JsonObject event) {
        Account me = r.user();
        double ratings;
        try {
            ratings = Double.parseDouble(r.need("ratings"));
        } catch (NumberFormatException e) {
            ratings = 0;
        }
        if (ratings < 1 || ratings > 5) {
            throw new ApiError(422, "Please rate between 1 and 5.");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("_id", store.newId());
        feedback.addProperty("customer_id", me.id());
        feedback.addProperty("entity_id", event == null ? "" : str(event, "_id"));
        feedback.addProperty("feedback", r.str("feedback"));
        feedback.addProperty("ratings", ratings);
        feedback.addProperty("created_at", Store.now());
        store.inbox.add(feedback);
        return ok("Thank you for your feedback!", feedback);
    }

    private static int quotaLeft(Store store) {
        int taken = 0;
        for (Account account : store.accounts.values()) {
            for (JsonObject greeting : account.greetings) {
                taken += str(greeting, "status").matches("pending|submitted|processing") ? 1 : 0;
            }
        }
        return Math.max(0, store.config.getAsJsonObject("shoutout").get("quota").getAsInt() - taken);
    }

    /** The rows a status filter asks for: all of them, or one status ("pending" also takes submitted and processing). */
    private static List<JsonObject> withStatus(List<JsonObject> all, String wanted) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : all) {
            String status = str(row, "status");
            if (wanted.isEmpty() || wanted.equals("all") || wanted.equals(status)
                    || wanted.equals("pending") && status.matches("submitted|processing")) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonArray history(String status) {
        JsonObject step = new JsonObject();
        step.addProperty("status", status);
        step.addProperty("executed_at", Store.now());
        JsonArray history = new JsonArray();
        history.add(step);
        return history;
    }

    private static List<JsonObject> room(Store store, Req r) {
        String roomId = r.need(r.vars.containsKey("room_id") ? "room_id" : "directline_room_id");
        List<JsonObject> messages = store.rooms.get(roomId);
        Account me = store.byToken(r.token);
        if (messages == null || me != null && !roomId.equals(me.roomId)) {
            throw new ApiError(404, "No such direct line room.");
        }
        return messages;
    }

    /** A text, sticker or photo message, paid for by the message (stickers by their price). */
    private static JsonElement directLine(Store store, Req r) {
        Account me = r.user();
        List<JsonObject> messages = room(store, r);
        JsonObject lineConfig = store.config.getAsJsonObject("direct_line");
        String type = r.need("type");
        JsonObject message = new JsonObject();
        message.addProperty("_id", store.newId());
        message.addProperty("message_by", "customer");
        message.addProperty("type", type);
        message.addProperty("read", "false");
        message.addProperty("reply", "false");
        message.addProperty("system", "false");
        message.addProperty("name", me.name());
        message.addProperty("picture", me.field("picture"));
        message.addProperty("date", Store.now());
        message.addProperty("created_at", Store.now());
        JsonObject meta = new JsonObject();
        meta.addProperty("type", "directline");
        long price = Long.parseLong(str(lineConfig, "coins"));
        if (type.equals("gift")) {
            JsonObject sticker = CoinRoutes.item(store, "stickers", r.need("gift_id"));
            message.addProperty("message", str(sticker.getAsJsonObject("photo"), "thumb"));
            price = Store.coinsOf(sticker);
            meta.addProperty("name", "Direct line sticker");
        } else if (type.equals("photo")) {
            if (!r.uploads.containsKey("photo")) {
                throw new ApiError(422, "The photo field is required.");
            }
            message.addProperty("message", store.keep(r.uploads.get("photo")));
            meta.addProperty("name", "Direct line photo");
        } else {
            String text = r.need("message");
            if (text.length() > Integer.parseInt(str(lineConfig, "message_length"))) {
                throw new ApiError(422, "Your message is longer than " + str(lineConfig, "message_length") + " characters.");
            }
            message.addProperty("message", text);
            meta.addProperty("name", "Direct line message");
        }
        store.debit(me, price, "directline", me.roomId, meta);
        boolean first = messages.stream().noneMatch(m -> str(m, "message_by").equals("customer"));
        messages.add(message);
        JsonObject data = new JsonObject();
        data.add("chat_message", message);
        if (first) {
            JsonObject system = message.deepCopy();
            system.addProperty("_id", store.newId());
            system.addProperty("message_by", "producer");
            system.addProperty("type", "text");
            system.addProperty("system", "true");
            system.addProperty("message", "Your message has reached " + str(store.artist, "first_name")
                    + ". Replies show up here as soon as they are written.");
            system.remove("picture");
            messages.add(system);
            data.add("system_message", system);
        }
        data.addProperty("send_message", true);
        data.addProperty("coins_after_txn", me.coins);
        return ok("Message sent.", data);
    }
}

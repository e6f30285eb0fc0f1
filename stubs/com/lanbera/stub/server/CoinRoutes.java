package com.lanbera.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanbera.stub.server.BackendServer.ApiError;
import com.lanbera.stub.server.BackendServer.Req;
import com.lanbera.stub.server.Store.Account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static com.lanbera.stub.server.BackendServer.ok;
import static com.lanbera.stub.server.BackendServer.page;
import static com.lanbera.stub.server.Store.str;

/**
 * Coins: balance, packages (Play and Paytm), recording a package purchase (a Play one only if Play
 * sold it), the Paytm checksum, histories and passbook, and spending (contents, live events, gifts,
 * the sticker pack).
 */
final class CoinRoutes {

    private CoinRoutes() {
    }

    static void register(BackendServer s) {
        Store store = s.store;

        s.get("customer/coins", r -> {
            Account me = r.user();
            JsonObject data = new JsonObject();
            data.addProperty("coins", String.valueOf(me.coins));
            data.addProperty("xp", me.xp);
            return ok("Coins", data);
        });

        s.get("coins/packages", r -> packages(store, "coin_packages"));
        s.get("coins/packages/paytm", r -> packages(store, "paytm_packages"));

        s.post("coins/purchase", r -> {
            Account me = r.user();
            JsonObject pack = item(store, "coin_packages", r.need("package_id"));
            if (!str(pack, "sku").equals(r.str("package_sku")) || !samePrice(pack, r.need("transaction_price"))) {
                throw new ApiError(400, "The package or its price does not match.");
            }
            // Play's record of its sales, kept by the billing stand-in (none in a backend run alone)
            String sold = System.getProperty("billing.sold." + r.str("purchase_key"));
            if (!(r.str("vendor_order_id") + " " + str(pack, "sku")).equals(sold)) {
                throw new ApiError(400, "Google Play has no record of this purchase.");
            }
            return credit(store, me, pack, r, "google");
        });

        s.post("coins/purchase/paytm", r -> {
            Account me = r.user();
            JsonObject pack = item(store, "paytm_packages", r.need("package_id"));
            JsonElement failure = r.body.get("failed_payload");
            String[] order = store.paytmOrders.get(r.str("ORDER_ID"));
            if (failure != null && !failure.isJsonNull()) {
                JsonObject answer = ok("The failed payment has been noted.", validity(0));
                store.paytmOrders.remove(r.str("ORDER_ID"));
                return answer;
            }
            if (order == null || !order[0].equals(me.id()) || !samePrice(pack, r.need("transaction_price"))
                    || !samePrice(pack, order[1])) {
                throw new ApiError(400, "No matching Paytm order was found.");
            }
            store.paytmOrders.remove(r.str("ORDER_ID"));
            return credit(store, me, pack, r, "paytm");
        });

        s.post("paytm/generatechecksum/{env}", r -> {
            TreeMap<String, String> fields = new TreeMap<>();
            r.body.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue().getAsString()));
            String orderId = r.need("ORDER_ID");
            store.paytmOrders.put(orderId, new String[]{r.need("CUST_ID"), r.need("TXN_AMOUNT")});
            JsonObject data = new JsonObject();
            data.addProperty("ORDER_ID", orderId);
            // The fields are sorted by key and their values joined with "|", as Paytm's checksum
            // library also does. That library then hashes the string with a random four-character
            // salt, appends the salt, and AES-encrypts the result with the merchant key. This stub
            // instead hashes the string with the merchant key in place of the salt and encrypts
            // nothing. So it returns a plain hex SHA-256 that is the same for the same fields, and
            // Paytm's verification would not accept it.
            data.addProperty("CHECKSUMHASH", sha256(String.join("|", fields.values()) + "|"
                    + str(store.seed, "paytm_merchant_key")));
            data.addProperty("payt_STATUS", "1");
            return ok("Checksum generated", data);
        });

        s.get("customer/history/coins", r -> history(store, r, "packages"));
        s.get("customer/history/contents", r -> history(store, r, "contents"));
        s.get("customer/history/rewards", r -> history(store, r, "rewards"));

        s.get("customer/passbook", r -> {
            Account me = r.user();
            String type = r.str("txn_type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject entry : me.passbook) {
                if (type.isEmpty() || type.equals("all") || type.equals(str(entry, "txn_type"))) {
                    rows.add(entry);
                }
            }
            return ok("Passbook", page(rows, r.num("page", 1), 10, "list", "paginate_data"));
        });

        s.post("live/gifts", r -> {
            Account me = r.user();
            JsonObject gift = item(store, "gifts", r.need("gift_id"));
            long quantity = Math.max(1, r.num("total_quantity", 1));
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "gifts");
            meta.addProperty("name", str(gift, "name") + " x" + quantity);
            meta.addProperty("thumb", str(gift.getAsJsonObject("photo"), "thumb"));
            JsonObject entry = store.debit(me, Store.coinsOf(gift) * quantity, "gifts", str(gift, "_id"), meta);
            entry.addProperty("quantity", quantity);
            JsonObject purchase = new JsonObject();
            purchase.addProperty("coins_after_txn", String.valueOf(me.coins));
            JsonObject data = new JsonObject();
            data.add("purchase", purchase);
            data.addProperty("coins_after_purchase", String.valueOf(me.coins));
            return ok("Your gift has been sent.", data);
        });

        s.post("content/purchase", r -> {
            Account me = r.user();
            JsonObject content = store.needContent(r.need("content_id"));
            String id = str(content, "_id");
            if (me.purchases.contains(id)) {
                throw new ApiError(422, "You have already unlocked this.");
            }
            if (!r.str("coins").isEmpty() && Long.parseLong(r.str("coins")) != Store.coinsOf(content)) {
                throw new ApiError(422, "The price of this content has changed. Please refresh.");
            }
            boolean event = store.events.contains(content);
            JsonObject meta = new JsonObject();
            meta.addProperty("type", str(content, "type"));
            meta.addProperty("name", str(content, "name"));
            meta.addProperty("caption", str(content, "caption"));
            meta.addProperty("thumb", content.has("photo") ? str(content.getAsJsonObject("photo"), "thumb") : "");
            store.debit(me, Store.coinsOf(content), event ? "events" : "contents", id, meta);
            me.purchases.add(id);
            JsonObject data = new JsonObject();
            data.add("content", store.contentView(content, me));
            data.addProperty("coins_after_purchase", String.valueOf(me.coins));
            return ok(event ? "You can now watch the live event." : "Content unlocked.", data);
        });

        s.post("stickers/subscribe", r -> {
            Account me = r.user();
            if (me.purchases.contains("stickers")) {
                throw new ApiError(422, "You already own the sticker pack.");
            }
            long price = Long.parseLong(str(store.seed, "stickers_price"));
            if (!r.str("coins").isEmpty() && Long.parseLong(r.str("coins")) != price) {
                throw new ApiError(422, "The price of the sticker pack has changed. Please refresh.");
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "stickers");
            meta.addProperty("name", "Sticker pack");
            store.debit(me, price, "stickers", "stickers", meta);
            me.purchases.add("stickers");
            JsonObject data = new JsonObject();
            data.addProperty("coins_after_purchase", String.valueOf(me.coins));
            return ok("All stickers are now yours.", data);
        });
    }

    static JsonObject item(Store store, String listKey, String id) {
        for (JsonObject item : store.list(listKey)) {
            if (str(item, "_id").equals(id)) {
                return item;
            }
        }
        throw new ApiError(404, "No such item: " + id);
    }

    private static JsonElement packages(Store store, String key) {
        JsonObject data = new JsonObject();
        data.add("list", store.seed.get(key));
        return ok("Packages", data);
    }

    private static boolean samePrice(JsonObject pack, String price) {
        try {
            return Double.parseDouble(price.replaceAll("[^\\d.]", ""))
                    == Double.parseDouble(str(pack, "price").replaceAll("[^\\d.]", ""));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JsonObject validity(int valid) {
        JsonObject data = new JsonObject();
        data.addProperty("valid_transaction", valid);
        return data;
    }

    /** Credits a bought package once per vendor order. */
    private static JsonElement credit(Store store, Account me, JsonObject pack, Req r, String vendor) {
        String order = r.need("vendor_order_id");
        for (Account account : store.accounts.values()) {
            for (JsonObject entry : account.passbook) {
                if (str(entry, "entity").equals("packages") && order.equals(str(entry.getAsJsonObject("meta_info"), "vendor_txn_id"))) {
                    throw new ApiError(400, "This order has already been processed.");
                }
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("type", "packages");
        meta.addProperty("name", str(pack, "name"));
        meta.addProperty("vendor", vendor);
        meta.addProperty("vendor_txn_id", order);
        meta.addProperty("currency_code", r.str("currency_code").isEmpty() ? "INR" : r.str("currency_code"));
        meta.addProperty("transaction_price", str(pack, "price"));
        store.credit(me, Store.coinsOf(pack), "added", "packages", str(pack, "_id"), meta);
        return ok(Store.coinsOf(pack) + " coins have been added to your wallet.", validity(1));
    }

    /** Histories are views of the passbook: bought packages, spending, or rewards. */
    private static JsonElement history(Store store, Req r, String kind) {
        Account me = r.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject entry : me.passbook) {
            String entity = str(entry, "entity");
            JsonObject meta = entry.getAsJsonObject("meta_info");
            JsonObject row = new JsonObject();
            row.addProperty("_id", str(entry, "_id"));
            row.addProperty("updated_at", str(entry, "updated_at"));
            row.add("artist", store.artist);
            if (kind.equals("packages") && entity.equals("packages")) {
                row.addProperty("name", str(meta, "name"));
                row.addProperty("coins", entry.get("coins").getAsLong());
                row.addProperty("package_coins", entry.get("coins").getAsLong());
                row.addProperty("price", str(meta, "transaction_price"));
                row.addProperty("transaction_price", str(meta, "transaction_price"));
                // the order statuses of this history are pending, successful and failed
                row.addProperty("order_status", str(entry, "status").equals("success") ? "successful" : str(entry, "status"));
                row.addProperty("xp", entry.get("xp").getAsLong());
                row.addProperty("vendor", str(meta, "vendor"));
                row.addProperty("vendor_order_id", str(meta, "vendor_txn_id"));
                row.addProperty("currency_code", str(meta, "currency_code"));
                row.addProperty("platform", "android");
            } else if (kind.equals("contents") && entity.matches("contents|events|gifts|stickers")) {
                row.addProperty("type", str(meta, "type"));
                row.addProperty("entity", entity);
                row.addProperty("coins", str(entry, "coins"));
                JsonObject content = store.content(str(entry, "entity_id"));
                if (content != null) {
                    row.add("content", store.contentView(content, me));
                }
                for (String list : new String[]{"gifts", "stickers"}) {
                    if (entity.equals(list) && store.list(list).stream().anyMatch(g -> str(g, "_id").equals(str(entry, "entity_id")))) {
                        row.add("gift", item(store, list, str(entry, "entity_id")));
                    }
                }
            } else if (kind.equals("rewards") && entity.equals("rewards")) {
                row.addProperty("coins", entry.get("coins").getAsLong());
                row.addProperty("reward_title", str(meta, "name"));
            } else {
                continue;
            }
            row.addProperty("coins_before_purchase", str(entry, "coins_before_txn"));
            row.addProperty("coins_after_purchase", str(entry, "coins_after_txn"));
            rows.add(row);
        }
        return ok("History", page(rows, r.num("page", 1), r.num("per_page", 10), "list", "paginate_data"));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

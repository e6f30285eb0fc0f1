/*
 * Registers the account endpoints on a BackendServer as handlers that read and change the shared
 * Store. OTP login, social login, password login and registration all end in session(), which
 * refuses a blocked account, makes a deactivated one active again, issues a new token and may
 * attach a sign-up reward; verification and profile edits answer with sessionData instead. An OTP
 * is first sent by otp/send and later passes checkOtp only against the same address that
 * identity() builds, so a mobile number sent without mobile_code is addressed with the default
 * code 91 in both steps. Handlers run while dispatch holds the store lock, and rejections are
 * thrown as ApiError carrying their HTTP code.
 */
package com.lanbera.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanbera.stub.server.BackendServer.ApiError;
import com.lanbera.stub.server.BackendServer.Req;
import com.lanbera.stub.server.Store.Account;

import static com.lanbera.stub.server.BackendServer.ok;

/**
 * Accounts: OTP login and verification, social, password and sign-up, profile, device token,
 * terms acceptance, block status and deactivation.
 */
final class AccountRoutes {

    private static final String EMAIL = "^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$";

    private AccountRoutes() {
    }

    static void register(BackendServer s) {
        Store store = s.store;

        s.post("customer/otp/send", r -> {
            String to = identity(r);
            Account owner = owner(store, r);
            if (r.str("activity").equals("verify")) {
                Account me = r.user();
                if (owner != null && owner != me) {
                    throw new ApiError(422, "This " + r.str("identity") + " is already linked to another account.");
                }
            } else if (owner != null && "blocked".equals(owner.field("status"))) {
                throw new ApiError(403, "This account has been blocked.");
            }
            store.sendOtp(to, r.str("identity").equals("email") ? "MAIL" : "SMS");
            return ok("OTP sent to " + to, new JsonObject());
        });

        s.post("customer/otp/login", r -> {
            String to = identity(r);
            if (!store.checkOtp(to, r.str("otp"))) {
                throw new ApiError(422, "The OTP entered is invalid or has expired.");
            }
            Account account = owner(store, r);
            boolean created = account == null;
            if (created) {
                account = store.create(r.body);
                if (r.str("identity").equals("mobile")) {
                    account.profile.addProperty("mobile_code", code(r));
                }
            }
            markVerified(account, r.str("identity"));
            return session(store, account, created, created ? signupReward(store, account, r) : null);
        });

        s.post("customer/otp/verify", r -> {
            Account me = r.user();
            String to = identity(r);
            if (!store.checkOtp(to, r.str("otp"))) {
                throw new ApiError(422, "The OTP entered is invalid or has expired.");
            }
            String field = r.str("identity");
            boolean first = !me.profile.get(field + "_verified").getAsBoolean();
            if (field.equals("mobile")) {
                me.profile.addProperty("mobile", r.need("mobile"));
                me.profile.addProperty("mobile_code", code(r));
            } else {
                me.profile.addProperty("email", r.need("email").toLowerCase());
            }
            markVerified(me, field);
            JsonObject data = sessionData(store, me);
            if (first) {
                data.add("reward", reward(store, me, "verify_reward", field + " verification"));
            }
            return ok("Your " + field + " has been verified.", data);
        });

        s.post("customer/login/social", r -> {
            String identity = r.need("identity");
            String key = identity + "_id";
            Account account = store.find(key, r.str(key));
            if (account == null) {
                account = store.find("email", r.str("email"));
            }
            boolean created = account == null;
            if (created) {
                account = store.create(r.body);
            }
            account.profile.addProperty(key, r.str(key));
            markVerified(account, identity.equals("truecaller") ? "mobile" : "email");
            return session(store, account, created, created ? signupReward(store, account, r) : null);
        });

        s.post("customer/login", r -> {
            Account account = store.find("email", r.need("email"));
            if (account == null || account.password.isEmpty() || !account.password.equals(r.need("password"))) {
                throw new ApiError(401, "These credentials do not match our records.");
            }
            return session(store, account, false, null);
        });

        s.post("customer/register", r -> {
            String email = r.need("email").toLowerCase();
            if (!email.matches(EMAIL)) {
                throw new ApiError(422, "The email must be a valid email address.");
            }
            if (store.find("email", email) != null) {
                throw new ApiError(422, "The email has already been taken.");
            }
            if (r.need("password").length() < 6 || !r.str("password").equals(r.str("password_confirmation"))) {
                throw new ApiError(422, "The password must be at least 6 characters and match its confirmation.");
            }
            Account account = store.create(r.body);
            account.password = r.str("password");
            JsonObject answer = session(store, account, true, signupReward(store, account, r));
            answer.addProperty("status_code", 201);
            return answer;
        });

        s.get("customer/profile", r -> ok("Profile", sessionData(store, r.user())));

        s.post("customer/profile", r -> {
            Account me = r.user();
            for (String key : new String[]{"first_name", "last_name", "gender", "dob"}) {
                if (!r.str(key).trim().isEmpty()) {
                    me.profile.addProperty(key, r.str(key).trim());
                }
            }
            if (r.str("dob").trim().matches("\\d{4}-\\d{2}-\\d{2}")) {
                // sent as a date, read by the app as "yyyy-MM-dd hh:mm:ss"
                me.profile.addProperty("dob", r.str("dob").trim() + " 00:00:00");
            }
            if (!r.str("email").isEmpty() && !me.profile.get("email_verified").getAsBoolean()) {
                if (!r.str("email").matches(EMAIL)) {
                    throw new ApiError(422, "The email must be a valid email address.");
                }
                me.profile.addProperty("email", r.str("email").toLowerCase());
            }
            if (!r.str("mobile").isEmpty() && !me.profile.get("mobile_verified").getAsBoolean()) {
                me.profile.addProperty("mobile", r.str("mobile").replaceAll("\\D", ""));
            }
            if (r.uploads.containsKey("photo")) {
                me.profile.addProperty("picture", store.keep(r.uploads.get("photo")));
            }
            return ok("Your profile has been updated.", sessionData(store, me));
        });

        s.post("customer/password", r -> {
            Account me = r.user();
            if (!me.password.equals(r.str("old_password"))) {
                throw new ApiError(422, "Your old password is incorrect.");
            }
            if (r.need("password").length() < 6) {
                throw new ApiError(422, "The password must be at least 6 characters.");
            }
            me.password = r.str("password");
            return ok("Your password has been changed.", null);
        });

        s.post("customer/device", r -> {
            Account me = store.byToken(r.token);
            String device = r.str("device_id");
            if (me != null && !device.isEmpty()) {
                me.devices.put(device, r.str("fcm_id"));
            }
            return ok("Device registered.", null);
        });

        s.get("live/block-status", r -> {
            Account me = r.user();
            if ("blocked".equals(me.field("status"))) {
                throw new ApiError(403, "You have been blocked from this live event.");
            }
            return ok("Not blocked.", null);
        });

        s.post("customer/terms", r -> {
            Account me = r.user();
            me.profile.addProperty("activity_version", r.need("activity_version"));
            return ok("Thank you for accepting the terms.", null);
        });

        s.post("customer/deactivate", r -> {
            Account me = r.user();
            me.profile.addProperty("status", "deactivated");
            store.tokens.values().removeIf(me.id()::equals);
            return ok("Your account has been deactivated.", null);
        });
    }

    /** The OTP's address: "+<code><mobile>" or the e-mail address, checked. */
    private static String identity(Req r) {
        if (r.need("identity").equals("email")) {
            String email = r.need("email").toLowerCase();
            if (!email.matches(EMAIL)) {
                throw new ApiError(422, "The email must be a valid email address.");
            }
            return email;
        }
        String mobile = r.need("mobile");
        if (!mobile.matches("\\d{7,15}")) {
            throw new ApiError(422, "The mobile must be a valid mobile number.");
        }
        return "+" + code(r) + mobile;
    }

    private static String code(Req r) {
        String code = r.str("mobile_code").replaceAll("\\D", "");
        return code.isEmpty() ? "91" : code;
    }

    private static Account owner(Store store, Req r) {
        return r.str("identity").equals("email") ? store.find("email", r.str("email")) : store.find("mobile", r.str("mobile"));
    }

    private static void markVerified(Account account, String field) {
        if (field.equals("email") && !account.field("email").isEmpty() || field.equals("mobile")) {
            account.profile.addProperty(field + "_verified", true);
        }
    }

    private static JsonObject sessionData(Store store, Account account) {
        JsonObject data = new JsonObject();
        data.add("customer", store.userView(account));
        data.add("metaids", store.metaIds(account));
        JsonObject coins = new JsonObject();
        coins.addProperty("coins", account.coins);
        coins.addProperty("xp", account.xp);
        data.add("coinsxp", coins);
        return data;
    }

    /** A login answer with a new token; a deactivated account comes back to life. */
    private static JsonObject session(Store store, Account account, boolean created, JsonElement reward) {
        if ("blocked".equals(account.field("status"))) {
            throw new ApiError(403, "This account has been blocked.");
        }
        boolean reLoggedIn = "deactivated".equals(account.field("status"));
        account.profile.addProperty("status", "active");
        JsonObject data = sessionData(store, account);
        data.addProperty("token", store.issueToken(account));
        data.addProperty("new_user", created);
        data.addProperty("re_loggedin", reLoggedIn);
        if (reward != null) {
            data.add("reward", reward);
        }
        return ok(created ? "Welcome! Your account has been created." : "Welcome back!", data);
    }

    private static JsonElement signupReward(Store store, Account account, Req r) {
        Account referrer = store.accounts.get(r.str("referrer_customer_id"));
        if (referrer != null && referrer != account) {
            reward(store, referrer, "referral_reward", "referring " + account.name());
        }
        return reward(store, account, "signup_reward", "signing up");
    }

    /** Credits the seed's reward of that kind and describes it (models.Reward). */
    static JsonElement reward(Store store, Account account, String kind, String reason) {
        long coins = store.seed.getAsJsonObject("rewards").get(kind).getAsLong();
        JsonObject meta = new JsonObject();
        meta.addProperty("name", "Reward for " + reason);
        store.credit(account, coins, "received", "rewards", kind, meta);
        JsonObject reward = new JsonObject();
        reward.addProperty("coins", coins);
        reward.addProperty("description", "You have earned " + coins + " coins for " + reason + ".");
        return reward;
    }
}

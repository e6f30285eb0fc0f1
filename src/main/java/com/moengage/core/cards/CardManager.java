package com.moengage.core.cards;

import android.content.Context;

import com.moengage.core.Logger;

/**
 * Primary class for all card related accesses.
 */

public class CardManager {
    public static final String TAG = "CardManager";

    public static CardManager instance;

    public CardHandler handler;

    public CardManager() {
        // The module lookup happens in the constructor, so it runs once for each instance,
        // including the shared one from getInstance.
        loadHandler();
    }

    public static CardManager getInstance() {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }
        }
        return instance;
    }

    private void loadHandler() {
        try {
            // The card module is loaded by name so it stays optional, and it needs a public
            // no-argument constructor. If it is absent, handler stays null and every trigger below
            // does nothing.
            handler = (CardHandler) Class.forName("com.moengage.cards.CardHandlerImpl")
                    .newInstance();
        } catch (Exception e) {
            Logger.e("CardManager loadHandler() : Card module not found.");
        }
    }

    /**
     * Passes the app open trigger to the card module, if it is present.
     *
     * @param activityContext current Context
     */
    public void onAppOpen(Context activityContext) {
        if (handler != null) {
            handler.onAppOpen(activityContext);
        }
    }

    /**
     * Passes the logout trigger to the card module, if it is present.
     *
     * @param activityContext current Context
     */
    public void onLogout(Context activityContext) {
        if (handler != null) {
            handler.onLogout(activityContext);
        }
    }
}

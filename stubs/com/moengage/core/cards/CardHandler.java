package com.moengage.core.cards;

import android.content.Context;

/** Stand-in for the MoEngage SDK 10.x (not served here): what the optional cards module does. */
public interface CardHandler {

    void onAppOpen(Context context);

    void onLogout(Context context);
}

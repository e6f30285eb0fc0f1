package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;

import com.lanbera.anveshijain.googleplaybillinglibrary.ActivityPurchaseCoinsGPlayBillingLib;

/**
 * The coin store under the name its callers use; the screen is ActivityPurchaseCoinsGPlayBillingLib.
 */
public class ActivityPurchaseCoins extends ActivityPurchaseCoinsGPlayBillingLib {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityPurchaseCoins.class));
    }
}

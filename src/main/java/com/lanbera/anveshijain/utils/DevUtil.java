package com.lanbera.anveshijain.utils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;

/**
 * Aids for the team's internal accounts.
 */
public class DevUtil {

    /**
     * For an internal user, puts this device's push token on the clipboard (to send test pushes
     * to it); does nothing for customers or before a token exists.
     */
    public static void copyPushToken() {
        if (!SingletonUserInfo.getInstance().isInternalUser()) {
            return;
        }
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.isEmpty()) {
            Utils.copyToClipboard(RazrApplication.getAppContext(), token);
        }
    }
}

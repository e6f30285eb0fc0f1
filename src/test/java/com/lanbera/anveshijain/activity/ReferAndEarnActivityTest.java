/*
 * One Robolectric test of ReferAndEarnActivity for a signed-in fan. Copy link has Branch make the
 * invite link, which reaches the clipboard later, so the test waits with HomeScreenTest.until
 * before reading it. It then checks the link's local host, its referral deep link, the fan's id as
 * content_id, and the toast.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Refer and earn: the fan's invite link, made by Branch at the stand-in link service. */
@RunWith(RobolectricTestRunner.class)
public class ReferAndEarnActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void copyLinkPutsTheFansInviteLinkOnTheClipboard() throws Exception {
        TestApp.signIn("riya@fans.example");
        ReferAndEarnActivity refer = TestApp.open(ReferAndEarnActivity.class, new Intent());

        refer.findViewById(R.id.tv_copy_link).performClick();

        ClipboardManager clipboard = refer.getSystemService(ClipboardManager.class);
        // The link is ready only after Branch's request completes, so the test polls until the
        // clipboard holds a clip.
        HomeScreenTest.until(clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The host check accepts any port; the content_id must be the signed-in fan's own _id.
        assertTrue(link, link.startsWith("http://127.0.0.1:") && link.contains("deeplink=referral")
                && link.contains("content_id=" + SingletonUserInfo.getInstance().getUserDetails()._id));
        assertEquals(refer.getString(R.string.str_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }
}

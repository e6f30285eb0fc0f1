/*
 * Robolectric tests of the wallet's reward history, reached by opening PaytmWalletActivity and
 * moving its outer pager to item 1 and its inner history pager to item 2. One reward already
 * exists before any test step; more are earned through PostApiClient calls to the stub servers, by
 * verifying a mobile number or by referred sign-ups. Offline behaviour is driven by setting the
 * active network to null through the ConnectivityManager shadow. The pull-to-refresh helper comes
 * from the spending test and the missed-page helper from the purchase test.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.PaytmWalletActivity;
import com.lanbera.anveshijain.adapter.PurchaseHistoryRewardAdapterCopy;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.MobileVerify;
import com.lanbera.anveshijain.models.sqlite.RewardHistoryData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.stub.server.LocalServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The wallet's History, Reward page offline, and a pull that brings a new reward. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class FragmentRewardsCopyTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Token of the signed-in fan, used by verifyMobile for both OTP calls.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("rewards@fans.example");
    }

    /** The profile's wallet, opened on History, Reward. */
    private static ActivityController<PaytmWalletActivity> rewards() {
        ActivityController<PaytmWalletActivity> wallet = Robolectric.buildActivity(PaytmWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaytmWalletActivity.class)).setup();
        TestApp.run(2);
        ((ViewPager) wallet.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        TestApp.run(1);
        ((ViewPager) wallet.get().findViewById(R.id.viewPager_history)).setCurrentItem(2);
        TestApp.run(2);
        return wallet;
    }

    /**
     * Entries with a null _id are left out, so the count measures rewards rather than the size of
     * the adapter's list.
     */
    private static long shownRewards(RecyclerView list) {
        return ((PurchaseHistoryRewardAdapterCopy) list.getAdapter()).rewardHistoryItemsList.stream()
                .filter(row -> row._id != null).count();
    }

    /** The fan verifies a mobile number, which the backend rewards. */
    private void verifyMobile() throws Exception {
        // The request is built as a map for sendOtpToUser, while verification below takes a
        // MobileVerify object with the same four fields plus the code.
        Map<String, String> request = new HashMap<>();
        request.put("identity", "mobile");
        request.put("mobile_code", "91");
        request.put("mobile", "9876543210");
        request.put("activity", "verify");
        PostApiClient.get().sendOtpToUser(token, request).execute();
        // The stub backend is asked for the OTP sent to the full number, the code 91 prefixed with
        // + ahead of the ten digits, and it is parsed as an int for MobileVerify.
        int otp = Integer.parseInt(LocalServers.backend().lastOtp("+919876543210"));
        // A 200 from verification is required, since the new reward the test expects comes from
        // this step.
        assertEquals(200, PostApiClient.get().verifyMobileOtp(token,
                new MobileVerify("mobile", "91", "9876543210", "verify", otp)).execute().code());
    }

    @Test
    public void offlineTheRewardsLastLoadedShowAndAPullBringsTheNewOnes() throws Exception {
        // A first online open and full teardown lets the wallet load the existing reward once
        // before the network is cut.
        rewards().pause().stop().destroy();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        PaytmWalletActivity wallet = rewards().get();
        RecyclerView list = wallet.findViewById(R.id.rvRewards);
        assertTrue(TestApp.text(wallet).contains("Rewarded 50 coins on The Aria Sen App."));
        // Offline only the earlier reward shows: one counted row with 50 coins.
        assertEquals(1, shownRewards(list));

        // The network is restored before verifyMobile, whose calls need the stub backend; the pull
        // then asks for the first page again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        verifyMobile();
        FragmentSpendingsCopyTest.pull((SwipeRefreshLayout) list.getParent());
        TestApp.run(2);

        // Two counted rows means the refreshed page replaced the kept row; appending it would give
        // 1 + 2 = 3.
        assertEquals("the new page in place of the rows kept", 2, shownRewards(list));
        // The newest reward comes first, so index 0 is the one for mobile verification.
        RewardHistoryData reward = ((PurchaseHistoryRewardAdapterCopy) list.getAdapter()).rewardHistoryItemsList.get(0);
        assertEquals("Reward for mobile verification", reward.reward_title);
        assertTrue(TestApp.text(wallet).contains("Rewarded 25 coins on The Aria Sen App."));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void aPageMissedOfflineIsLoadedByTheRetryEvenAfterTheFanScrollsAgain() throws Exception {
        // five friends sign up on the fan's referral: six rewards, two pages of five
        for (int i = 0; i < 5; i++) {
            // Each sign-up names the signed-in fan as referrer by the user's _id, and the emails
            // differ by index so the five accounts are distinct.
            Map<String, String> signUp = new HashMap<>();
            signUp.put("first_name", "Friend");
            signUp.put("email", "friend" + i + "@mail.example");
            signUp.put("password", "first1pass");
            signUp.put("password_confirmation", "first1pass");
            signUp.put("referrer_customer_id", SingletonUserInfo.getInstance().getUserDetails()._id);
            PostApiClient.get().createNewUser(signUp, "3.0.9").execute();
        }
        PaytmWalletActivity wallet = rewards().get();
        RecyclerView list = wallet.findViewById(R.id.rvRewards);
        // The shared helper scrolls to position 5, the loading row after the first five rewards.
        FragmentPurchaseCopyTest.missThePageOfflineThenRetry(list);

        // All six rewards count once the retried second page is in.
        assertEquals(6, shownRewards(list));
    }
}

package com.lanbera.anveshijain.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.utils.BucketHelper;
import com.lanbera.anveshijain.utils.ProgressBarHelper;
import com.lanbera.anveshijain.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** The way a fan reaches a bucket feed: signed in, on the home screen, tapping the bucket's tab. */
public final class HomeTabs {

    /** A fan of the seed with a birth date and a verified mobile on file, and 75 coins. */
    public static final String FAN = "meera@fans.example";

    private HomeTabs() {
    }

    public static HomeScreen home(String email) throws IOException {
        return home(email, new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
    }

    public static HomeScreen home(String email, Intent intent) throws IOException {
        // What a new process starts with: the app keeps these in static fields.
        HomeScreen.bucketList = null;
        BucketHelper.helper = null;
        ProgressBarHelper.helper = null;
        Appconstants.DeepLink = "";
        Appconstants.Field_Id = "NA";
        Appconstants.COMMENTS_OPENED_FROM = "";
        Appconstants.POSITION_COMMENT_ADDED = -1;
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1L);
        String token = TestApp.signIn(email);
        // The OTP screen also keeps the coin balance the login answer carries.
        SingletonUserInfo.getInstance().setUpWalletBalance(
                PostApiClient.get().getCoinsXp(token, "3.0.9").execute().body().data.coins);
        return TestApp.open(HomeScreen.class, intent);
    }

    /** Taps the tab of the bucket with this code and returns the page it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(HomeScreen home, String code) {
        FragmentCustomViewPager pager = HomeScreen.getFragmentPager(home);
        for (int i = 0; i < pager.displayedBucketList.size(); i++) {
            if (pager.displayedBucketList.get(i).code.equals(code)) {
                pager.tabLayout.getTabAt(i).select();
                TestApp.run(2);
                return (T) pager.getFragmentList().get(i);
            }
        }
        throw new AssertionError("no tab for " + code);
    }

    /** The row at this position of a list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestApp.run(1);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A content as the backend now holds it. */
    public static BucketInnerContent content(String id) throws IOException {
        return ApiClient.get().getNotificationDetailV1(id, "", "android", "3.0.9").execute().body().data.content;
    }
}

package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * A fan of the paid services (greetings, private calls, wardrobe, direct line, games) signed in
 * and left as HomeScreen leaves things (artist config, wallet), and the steps such a fan takes
 * from screen to screen.
 */
public final class ServicesFan {

    /** 9000 coins; a greeting received and one declined, an accepted call, a wardrobe order. */
    public static final String RICH = "dev@fans.example";
    /** 320 coins: less than a greeting, a call or any wardrobe item. */
    public static final String POOR = "riya@fans.example";

    private ServicesFan() {
    }

    public static String signIn(String email) throws IOException {
        // A new process has had no tap yet (Utils.isDoubleClick keeps the last one).
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1L);
        String token = TestApp.signIn(email);
        SingletonUserInfo.getInstance().setUpWalletBalance(coins(token));
        return token;
    }

    /** The coins the backend holds for the fan. */
    public static String coins(String token) throws IOException {
        return PostApiClient.get().getCoinsXp(token, "3.0.9").execute().body().data.coins;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return TestApp.open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity the screen started last, built as the system would and run for a while. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity next = Robolectric.buildActivity(type, intent).setup().get();
            TestApp.run(2);
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The row a fan sees at that position, the list laid out on a phone screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        return holder.itemView;
    }

    /** HomeScreen signed in, as the app opens it after login. */
    public static HomeScreen home() {
        return TestApp.open(HomeScreen.class, new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
    }

    /** The tab of that bucket, opened from the drawer as the fan does. */
    public static <T extends Fragment> T tab(HomeScreen home, String code, Class<T> type) {
        for (BucketDetails bucket : SingletonUserInfo.getInstance().getBucketDataList()) {
            if (bucket.code.equals(code)) {
                home.clickOnItem(0, 0, bucket);
            }
        }
        TestApp.run(2);
        for (Fragment fragment : home.fragmentPager.getFragmentList()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }
}

package com.lanbera.anveshijain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.lanbera.anveshijain.activity.SplashActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.stub.server.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start, as the README's start command does it: with no account stored, splash then login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startServers() throws Exception {
        LocalServers.start();
    }

    @After
    public void stopServers() {
        LocalServers.stop();
    }

    @Test
    public void withNoAccountTheAppShowsSplashThenLoginWithTheArtistConfigFromTheBackend() throws Exception {
        List<Activity> shown = AppRunner.run(2, activity -> { });

        assertEquals(SplashActivity.class, shown.get(0).getClass());
        assertEquals(LoginActivityV2.class, shown.get(1).getClass());
        assertNotNull("the login screen's config call is answered by the stand-in backend",
                SingletonUserInfo.getInstance().getArtistConfigDetails());
        assertEquals("3.0.9", SingletonUserInfo.getInstance().getArtistConfigDetails().android_version_name);
    }
}

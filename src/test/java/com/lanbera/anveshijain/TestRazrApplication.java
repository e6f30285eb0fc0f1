package com.lanbera.anveshijain;

import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.stub.server.LocalServers;

import org.robolectric.util.ReflectionHelpers;

import io.branch.referral.Branch;

/**
 * The app as a phone without Google Play services runs it: binding to the advertising-ID service
 * fails. Robolectric's default accepts every binding and never connects it, so the Facebook SDK's
 * install report (started by RazrApplication) would wait for ever on a shared AsyncTask thread,
 * and after some twenty app starts the app's own AsyncTasks would no longer run. Like a new
 * process, it also starts with no snackbar queued, no tap remembered, and Remote Config and Branch
 * as new (Branch pointed at this machine).
 */
public class TestRazrApplication extends RazrApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A new process has no snackbar on screen; Robolectric keeps the library's queue from the
        // last test, whose timeout will never come, and would hold back every new snackbar.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // nor a tap that Utils.isDoubleClick() remembers (the clock starts again with each test)
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1L);
        // nor Remote Config's or Branch's state (values; session, queue, links), and Branch's
        // service is on this machine from the start
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        ReflectionHelpers.callStaticMethod(Branch.class, "shutDown");
        LocalServers.pointBranch();
        super.onCreate();
    }
}

package com.lanbera.anveshijain;

import static org.robolectric.Shadows.shadowOf;

import com.lanbera.anveshijain.utils.Utils;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a phone without Google Play services runs it: binding to the advertising-ID service
 * fails. Robolectric's default accepts every binding and never connects it, so the Facebook SDK's
 * install report (started by RazrApplication) would wait for ever on a shared AsyncTask thread,
 * and after some twenty app starts the app's own AsyncTasks would no longer run. Like a new
 * process, it also starts with no snackbar queued and no tap remembered.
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
        super.onCreate();
    }
}

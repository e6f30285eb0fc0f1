package com.lanbera.anveshijain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way the system would: the Application of the manifest (Robolectric makes it),
 * the manifest's content providers, then the launcher activity; it runs the main looper so delayed
 * work and answers from the stand-in servers happen, and builds each activity the app starts in
 * turn.
 */
public class AppRunner {

    private static Application started;

    public interface Screen {
        void shown(Activity activity);
    }

    /** Runs until the app starts no more activities, or maxScreens have been shown. */
    public static List<Activity> run(int maxScreens, Screen screen) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        startProcess();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> shown = new ArrayList<>();
        while (intent != null && shown.size() < maxScreens) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shown.add(activity);
            run(Duration.ofSeconds(1));
            screen.shown(activity);
            intent = null;
            for (int waited = 0; intent == null && waited < 40; waited++) {
                run(Duration.ofMillis(250));
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return shown;
    }

    /**
     * Does the system's part of a process start, once per app: grants the install-time permissions,
     * creates the content providers the manifest declares (Picasso takes its context from its own),
     * and has the media player play the app's streams, as a phone's would (Robolectric's refuses
     * every source it was not told of).
     */
    public static void startProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == started) {
            return;
        }
        started = app;
        // the manifest's install-time permissions (the network); the dangerous ones wait for the user
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(210000, 0));
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time of the app's clock, letting other threads answer. */
    public static void run(Duration time) {
        long end = time.toMillis();
        for (long passed = 0; passed < end; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The text a user sees on the activity and on the dialog shown over it, one line each. */
    public static List<String> visibleText(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                lines.add(text.getText().toString());
            } else if (text instanceof EditText && text.getHint() != null) {
                lines.add("(" + text.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePicture(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

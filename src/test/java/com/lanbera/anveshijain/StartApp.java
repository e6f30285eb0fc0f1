package com.lanbera.anveshijain;

import android.app.Activity;

import com.lanbera.stub.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

/**
 * The start command (README), not part of the test suite: starts the stand-in servers, points the
 * app at them, starts the app and follows it; for each screen it prints the visible text and saves
 * a picture under target/app/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServers.start();
        try {
            int[] count = {0};
            AppRunner.run(10, activity -> show(activity, ++count[0]));
        } finally {
            LocalServers.stop();
        }
    }

    private static void show(Activity activity, int number) {
        File picture = new File("target/app/screens",
                String.format("%02d-%s.png", number, activity.getClass().getSimpleName()));
        System.out.println("== Screen " + number + ": " + activity.getClass().getName());
        for (String line : AppRunner.visibleText(activity)) {
            System.out.println("   " + line);
        }
        try {
            AppRunner.savePicture(activity, picture);
            System.out.println("   picture: " + picture.getPath());
        } catch (IOException e) {
            System.out.println("   no picture: " + e);
        }
    }
}

/*
 * Runs MainActivity once under Robolectric against VkStub and prints what came of the load: a
 * started activity's short class name, else a showing dialog's title, then one line per post.
 * settle is shared with AppTest, which calls it after every start and refresh.
 */
package ru.com.gartelix.com.upt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.VkStub;

/**
 * The start, not a test: Robolectric hosts MainActivity against the stand-in server, started with
 * -Dswitch (0 unless given), and this prints what the screen shows once the load is done.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        HttpServer stub = VkStub.start(System.getProperty("switch", "0"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next != null) {
                System.out.println("Started " + next.getComponent().getShortClassName());
            } else if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            }
            for (Elements post : activity.postArray) {
                // Newlines become a literal backslash and n so each post stays on one printed
                // line.
                System.out.println("Row: " + post.text.replace("\n", "\\n") + " | " + post.img);
            }
        } finally {
            // Stopped in finally so port 8089 is released even when the activity throws.
            stub.stop(0);
        }
    }

    /** Runs the main looper until the last dialog opened is closed, as when a load is done. */
    static void settle() throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep, about 10 s, which also lets background requests
        // progress; a dialog still showing then is left for the caller's asserts.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            Thread.sleep(10);
        }
    }
}

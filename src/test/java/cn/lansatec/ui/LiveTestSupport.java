/*
 * Helpers that host CwLiveFragment in a bare FragmentActivity and feed it the detector callbacks
 * of a successful run. host() and screen() give tests the fragment directly, and pass() drives a
 * face through every step. passStartedRun waits until the code under test asks for
 * LiveStartActivity, consumes that intent, and then runs host() and pass() in its place.
 */
package cn.lansatec.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.config.CwLiveConfig;

/**
 * A liveness run begun behind the engine's licence check (the engine never has a licence here):
 * the app's liveness screen is hosted the way the engine's start screen hosts it once a licence is
 * loaded, on the config that the run's start recorded, and the camera and face detector (devices)
 * report a face that does each step and passes the anti-hack check.
 */
public final class LiveTestSupport {
    private LiveTestSupport() {
    }

    /** A plain screen hosting the liveness screen, as the start screen does after a granted licence. */
    public static ActivityController<FragmentActivity> host() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so screen() can find it by container id
        // immediately afterwards.
        host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CwLiveFragment()).commitNow();
        return host;
    }

    public static CwLiveFragment screen(ActivityController<FragmentActivity> host) {
        return (CwLiveFragment) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The devices' reports for a passing run: the face in place, each step done in a frame of it, the hack check passed. */
    public static void pass(CwLiveFragment screen, Bitmap face) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CwLiveConfig config = Builder.getCwLiveConfig();
        // One call more than the steps the run asks for, capped by the action list's length,
        // because the first call only leaves the ready state; an action count of 3 with a list of
        // 4 gives 1 + 3 = 4 calls.
        int steps = 1 + Math.min(config.getActionCount(), config.getActionList().size());
        // Reports the face in place, tip 0, before any step is passed.
        screen.onFaceTips(0);
        for (int step = 0; step < steps; step++) {
            screen.onActionPassed(jpeg.toByteArray());
        }
        // The hack check ends the run, and its parameter string arrives at onPhotoTaken as the
        // photo's file name.
        screen.onHackChecked("hack-params");
    }

    /** Once the app has asked for the engine's start screen, that run is hosted behind the licence check and passed. */
    public static void passStartedRun(Bitmap face) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Polls until the start screen's intent appears, idling the main looper between checks;
        // the assertion fails the test once 30 s have passed.
        while (!startedLiveness()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertTrue("liveness never started", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Removes the matched intent from the queue so that later checks do not see it again.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<FragmentActivity> host = host();
        pass(screen(host), face);
        host.destroy();
    }

    private static boolean startedLiveness() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // peek leaves the intent queued; only passStartedRun removes it, and only once it matches.
        return next != null && next.getComponent() != null && LiveStartActivity.class.getName().equals(next.getComponent().getClassName());
    }
}

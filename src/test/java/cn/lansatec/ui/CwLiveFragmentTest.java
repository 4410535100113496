/*
 * Tests CwLiveFragment's prompts, sound, timeout dialog, failure and success paths by hosting it
 * through LiveTestSupport and calling its detector callbacks directly. setUp wires the
 * LivenessManager singleton: it points AppContext at the test application, builds a new config,
 * and installs a PhotoCallback that records the error code, photo bytes and file name into fields
 * the tests assert on. ShadowMediaPlayer reports a 100 ms duration for every source and counts
 * each player created, which is how played prompts are counted. tearDown destroys the host and
 * resets the manager's counters so the singleton starts clean for the next test.
 */
package cn.lansatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.lansatec.libproject.LiveResultActivity;
import cn.lansatec.libproject.LiveStartActivity;
import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.callback.PhotoCallback;
import cn.obdavio.sdk.wiiauth.util.ble.LivenessManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The liveness screen, begun behind the engine's licence check (which the licence stand-in never
 * passes) as the start screen hosts it after a granted licence; the face detector's reports are fed
 * to it by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class CwLiveFragmentTest {
    private LivenessManager manager;
    private ActivityController<FragmentActivity> controller;
    private CwLiveFragment screen;
    /**
     * Stays null until onFailed runs, so assertNull(failed) means no failure was reported; it is
     * boxed so that a code of 0 can be told apart from no code.
     */
    private Integer failed;
    private byte[] photo;
    private String photoName;
    /**
     * Counts MediaPlayer instances created, one per prompt the screen plays.
     */
    private int prompts;

    @Before
    public void setUp() {
        // Points the SDK's static context at the test application before the manager is fetched or
        // configured.
        AppContext.SdkContext = RuntimeEnvironment.getApplication();
        manager = LivenessManager.getInstance();
        // buildConfig gives each test a new config, which some tests change, for example with
        // showFailResultPage, before calling start().
        manager.buildConfig();
        manager.listener = new PhotoCallback() {
            @Override
            public void onFailed(int errcode) {
                failed = errcode;
            }

            @Override
            public void onPhotoTaken(byte[] bytes, String filename) {
                photo = bytes;
                photoName = filename;
            }
        };
        // Every source reports a 100 ms duration with no preparation delay, and the create
        // listener counts players for the sound test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> prompts++);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        // The manager is a singleton shared by all tests, so its counters are reset here or they
        // would carry over to the next test.
        LivenessManager.resetCounters();
    }

/** The run started as the SDK starts it, then its screen hosted as the start screen hosts it after a granted licence. */
    private TextSwitcher start() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Begins the run through the SDK's start path; only the intent it sends is checked, the
        // start screen is never launched, and host() shows the fragment directly instead.
        manager.config.startActivty(caller, LiveStartActivity.class);
        assertEquals(LiveStartActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        controller = LiveTestSupport.host();
        screen = LiveTestSupport.screen(controller);
        return screen.getView().findViewById(R.id.cw_live_tips_textswitcher);
    }

    /** The texts the switcher holds (Robolectric's ViewAnimator keeps its own shown index, so both are read). */
    private static String shown(TextSwitcher switcher) {
        // Joins both children's texts with "|", so a contains check finds a prompt whichever child
        // is the one shown.
        return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutLicenceTheStartScreenFailsTheRunWith714AndCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        manager.config.startActivty(caller, LiveStartActivity.class);
        // Here the start screen really is launched from the sent intent; with no licence it
        // finishes without adding the fragment and reports 714 through the callback.
        LiveStartActivity start = Robolectric.buildActivity(LiveStartActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(start.isFinishing());
        assertNull(start.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(Integer.valueOf(714), failed);
    }

    @Test
    public void eachActionStepShowsItsPromptAndAnimation() {
        TextSwitcher tips = start();
        assertTrue(shown(tips).contains(screen.getString(R.string.cw_live_action_ready)));
        ImageView picture = screen.getView().findViewById(R.id.cw_live_tips_imageview);
        // Indexed by the value getCurrentAction() returns, so the array is sparse: slots 2, 4, 8
        // and 16 hold the head left, head right, blink and open mouth prompts, and every other
        // slot is 0.
        int[] prompts = {0, 0, R.string.cw_live_action_head_left, 0, R.string.cw_live_action_head_right, 0, 0, 0,
                R.string.cw_live_action_blink_eye, 0, 0, 0, 0, 0, 0, 0, R.string.cw_live_action_open_mouth};
        // Each onActionPassed call moves the screen to its next step; afterwards the switcher must
        // show that step's prompt and the picture's AnimationDrawable must be running.
        for (int step = 0; step < manager.config.getActionCount(); step++) {
            screen.onActionPassed(new byte[1]);
            assertTrue(shown(tips).contains(screen.getString(prompts[screen.getCurrentAction()])));
            assertTrue(((AnimationDrawable) picture.getDrawable()).isRunning());
        }
    }

    @Test
    public void promptsPlayUntilTheVoiceButtonTurnsSoundOff() {
        start();
        // Starting the screen plays one prompt, so exactly one player has been created.
        assertEquals(1, prompts);
        screen.getView().findViewById(R.id.cw_action_bar_right_image).performClick();
        // The action bar's right image turns sound off in the shared config, after which passing a
        // step creates no further player.
        assertFalse(manager.config.isPlaySound());
        screen.onActionPassed(new byte[1]);
        assertEquals(1, prompts);
    }

    @Test
    public void timeOutShowsTheDialogAndRetryStartsAgain() {
        TextSwitcher tips = start();
        screen.onActionPassed(new byte[1]);
        assertFalse(shown(tips).contains(screen.getString(R.string.cw_live_action_ready)));
        // Advancing the clock one second at a time for the whole action-stage timeout lets each
        // delayed tick run in turn, ending with the timeout dialog.
        for (int second = 0; second < manager.config.getActionStageTimeout(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.cw_live_tips_dialog_timeout),
                ((TextView) dialog.findViewById(R.id.cw_live_dialog_title)).getText().toString());

        // Restart must close the dialog, return to the ready prompt and reset the countdown text
        // to the prepare-stage timeout, all without reporting a failure.
        dialog.findViewById(R.id.cw_live_restart).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shown(tips).contains(screen.getString(R.string.cw_live_action_ready)));
        TextView countdown = screen.getView().findViewById(R.id.cw_live_time_out);
        assertEquals("超时提示：" + manager.config.getPrepareStageTimeout() + "S", countdown.getText().toString());
        assertNull(failed);
    }

    @Test
    public void failureEndsOnTheFailPageWhenTheConfigShowsIt() {
        // Set before start() so the screen reads it; with it on, a failure opens
        // LiveResultActivity, finishes the host and still reports the code.
        manager.config.showFailResultPage(true);
        start();
        screen.onDetectFail(702);
        idle();
        assertEquals(LiveResultActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        assertEquals(Integer.valueOf(702), failed);
    }

    @Test
    public void passedRunClosesWithoutPageAndHandsTheFaceToTheManager() throws Exception {
        start();
        // pass() compresses this 300x400 bitmap to JPEG and sends the same bytes as every step's
        // frame.
        LiveTestSupport.pass(screen, Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The photo reaches the callback asynchronously, so the test polls for up to 30 s, idling
        // the main looper between short sleeps so posted callbacks can run.
        long end = System.currentTimeMillis() + 30000;
        while (photo == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(photo.length > 0);
        // The file name handed to onPhotoTaken is the string that pass() gave to onHackChecked.
        assertEquals("hack-params", photoName);
    }

    @Test
    public void backCancelsTheRun() {
        start();
        // the back key, as the start screen hands it to the liveness screen
        screen.onBackPressed();
        // Back must finish the host and report -1 to the callback.
        idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(Integer.valueOf(-1), failed);
    }
}

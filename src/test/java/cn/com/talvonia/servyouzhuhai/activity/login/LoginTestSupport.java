/*
 * Base class for the login-side Robolectric tests. Before each test it starts an in-process
 * AppBackend, points the app's stored domain at it, reloads the app's config and clears any
 * session left by an earlier test. After each test it stops the backend and tears down the
 * launcher if one was started. Replies come back on the HTTP client's threads and are posted to
 * the main looper, so waitUntil and waitForReplies step the main looper until a condition holds.
 * The other helpers find fragments and views, type text, read and answer dialogs, run the common
 * login forms and start the next activity from a recorded intent.
 */
package cn.com.talvonia.servyouzhuhai.activity.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.widget.RadioGroup;

import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.activity.main.imps.MainActivity;
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;

import com.app.baseframework.net.NetManager;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.AppBackend;

/**
 * Shared setup of the login-side tests: the backend stand-in in-process, the app pointed at it, and waits for
 * the replies the transport hands to the main thread.
 */
public abstract class LoginTestSupport {

    /**
     * Set fresh for each test by startBackend; the tests read SMS codes and stored records from
     * it.
     */
    protected AppBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppBackend.start(0);
        LocalStorageUtil.setDomain(backend.getDomain());
        ConstantValue.initProConfigs();
        // the session holder is a singleton that outlives a test
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            UserInfoManager.getInstance().onLogout();
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Null unless launch() ran in this test. JUnit builds a new instance for each test, so it
     * never carries over.
     */
    private ActivityController<MainActivity> launcher;

    /** The launcher leaves the (process-wide) event bus only when it is destroyed. */
    @After
    public void closeLauncher() {
        if (launcher != null) {
            // Without this, a launcher from one test would stay registered on the shared bus and
            // could react to a later test's logins.
            launcher.pause().stop().destroy();
        }
    }

    /** Starts the launcher (MainActivity), which runs the after-login steps on each login. */
    protected MainActivity launch() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        return launcher.get();
    }

    /** Runs the main looper until the condition holds (replies arrive from the transport's threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, 30 seconds. Each round also advances the looper clock
        // by 50 ms so delayed posts fire: a task posted with a 200 ms delay runs within four
        // rounds.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // A timeout shows the text of whatever dialog the app last opened, which helps tell
            // why the condition never held.
            assertTrue("timed out; latest dialog: " + latestDialogText(), System.currentTimeMillis() < end);
            // The short sleep gives the transport's threads time to deliver before the next round.
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until every reply the app's transport (NetManager) was waiting for has been handed to
     * its screen: no call is left in the transport, and what the last one posted to the main thread has run.
     */
    protected static void waitForReplies() throws Exception {
        // NetManager's OkHttp client is private, so it is read by reflection; renaming that field
        // breaks every wait built on this method.
        Field client = NetManager.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(NetManager.getInstance())).dispatcher();
        // handing a reply on may start the next call: done once the transport stays empty after that has run
        waitUntil(() -> {
            // Calls still running or queued mean replies are still pending.
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
                return false;
            }
            // With the transport empty, idling runs the posted reply handlers. If one of them
            // started another call, the counts are non-zero again and the wait goes on.
            idle();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
        });
    }

    protected static void idle() {
        // Runs only the tasks already due; unlike waitUntil, it does not move the looper clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The list is copied because it grows while it is walked. Each fragment's children are
        // appended, so the loop searches the whole fragment tree breadth-first and returns the
        // first instance of the type, or null.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /**
     * setText fires the field's text watchers, which the forms use to enable their login buttons;
     * the id must name an EditText under root.
     */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The texts shown by the latest dialog. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        // With no dialog shown yet the result is the empty string, so contains() checks keep
        // failing until a dialog appears.
        if (dialog != null && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels are included; each text is followed by a
            // newline.
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Taps the positive button of the latest app dialog (TalvoniaAlertDialog). */
    protected static void clickDialogPositive() {
        // Expects the latest dialog to contain this button; idling afterwards lets the work the
        // click posted run.
        ShadowDialog.getLatestDialog().findViewById(com.example.servyouappzhuhai.R.id.btn_talvonia_positive).performClick();
        idle();
    }

    /** Logs in through the login screen's user-name form; returns the (finished) login screen. */
    protected static LoginActivity loginAsUser(String username, String password) throws Exception {
        // Builds a fresh login screen and switches to the person tab, whose default form is the
        // user-name one.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(com.example.servyouappzhuhai.R.id.rg_fragment_tab)).check(1);
        idle();
        View form = fragment(activity, LoginUserFragment.class).getView();
        type(form, com.example.servyouappzhuhai.R.id.et_login_user, username);
        type(form, com.example.servyouappzhuhai.R.id.et_login_password, password);
        form.findViewById(com.example.servyouappzhuhai.R.id.btn_login_enter).performClick();
        // Unlike assertLoggedIn, this waits only for the session to report logged in, not for the
        // screen to finish.
        waitUntil(() -> UserInfoManager.getInstance().onGetLoginStatus());
        return activity;
    }

    /** Logs in through the login screen's company form; returns the login screen (it closes once the login ends). */
    protected static LoginActivity loginOnCompanyForm(String shxydm, String username, String password) {
        // Nothing is waited for here; the caller chooses whether to wait for the screen to finish
        // or for a dialog.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = fragment(activity, cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment.class).getView();
        type(form, com.example.servyouappzhuhai.R.id.et_login_company_shxydm, shxydm);
        type(form, com.example.servyouappzhuhai.R.id.et_login_user, username);
        type(form, com.example.servyouappzhuhai.R.id.et_login_password, password);
        form.findViewById(com.example.servyouappzhuhai.R.id.btn_login_enter).performClick();
        return activity;
    }

    /** Starts the activity the given one started last, the way the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes, and so removes, the most recent recorded start; the failure message names the
        // expected class and the intent actually found.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getName() + " but was " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // setup() runs create, start and resume with the recorded intent, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

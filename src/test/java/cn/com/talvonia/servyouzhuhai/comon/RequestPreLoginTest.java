/*
 * Runs RequestPreLogin through the app's own network stack against a backend started for each
 * test. It checks the three outcomes a caller sees: a decrypted PreLoginInfoResponse on success, a
 * fixed network message when the server is gone, and the backend's refusal text for a wrong
 * password. All three go through preLogin, which turns the listener's callbacks into a two-element
 * result.
 */
package cn.com.talvonia.servyouzhuhai.comon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.PreLoginInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestPreLogin;
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase;

import com.app.baseframework.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.AppBackend;

/**
 * The pre-login request through the app's transport to the backend stand-in, whose encrypted reply the request
 * decrypts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RequestPreLoginTest {

    private AppBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns {"success" or "failure", payload}; the payload is whatever the listener received, a
     * PreLoginInfoResponse or a message string.
     */
    private Object[] preLogin(String username, String password) throws InterruptedException {
        LoginRequestBean bean = new LoginRequestBean();
        bean.setLoginType("0");
        bean.setUsername(username);
        bean.setPassword(password);
        // Both callbacks fill outcome before setting done, so once done is seen true the outcome
        // is already there.
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicReference<Object[]> outcome = new AtomicReference<>();
        new RequestPreLogin("LOGIN_PRE", bean).setOnResponseListener(new RequestBase.OnResponseListener() {
            @Override
            public void onSuccess(String tag, Object o) {
                outcome.set(new Object[]{"success", o});
                done.set(true);
            }

            @Override
            public void onFailure(String tag, Object o) {
                outcome.set(new Object[]{"failure", o});
                done.set(true);
            }
        }).startRequest();
        // If waitFor returns without a reply, the assertion below fails with "no reply" instead of
        // the test tripping over a null outcome.
        BackendTestSupport.waitFor(done);
        assertTrue("no reply", done.get());
        return outcome.get();
    }

    @Test
    public void preLoginReplyIsDecryptedIntoInfoResponse() throws Exception {
        Object[] outcome = preLogin("zhangsan", "Abc12345");

        assertEquals("success", outcome[0]);
        PreLoginInfoResponse info = (PreLoginInfoResponse) outcome[1];
        assertEquals("zhangsan", info.yhm);
        assertEquals("张三", info.xm);
        assertEquals("440402199001011234", info.zjhm);
        assertEquals("13800138000", info.mobile);
        assertEquals("2036-01-01", info.zjyxqz);
    }

    @Test
    public void unreachableServerGivesNetworkMessage() throws Exception {
        // The backend is stopped before the request, so the connection fails. The test expects
        // that failure to arrive through onFailure with the fixed network-error message, not as an
        // exception.
        backend.stop();

        Object[] outcome = preLogin("zhangsan", "Abc12345");

        assertEquals("failure", outcome[0]);
        assertEquals("网络连接失败，请检查网络设置", outcome[1]);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // A wrong password is answered by the backend itself, and its refusal text is expected as
        // the onFailure payload rather than a transport error.
        Object[] outcome = preLogin("zhangsan", "wrong-password");

        assertEquals("failure", outcome[0]);
        assertEquals("用户名或密码错误", outcome[1]);
    }
}

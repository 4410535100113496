/*
 * Checks logout end to end: a user and one selected company are put into UserInfoManager,
 * LoginUtil.loginOut runs against the application, and the test then expects login status false,
 * no account in UserManager, no selected company, an empty token and a LOGIN_OUT event. The event
 * is caught by this instance's own subscriber method. setUp registers it on the process-wide
 * default bus and starts the backend, and tearDown undoes both.
 */
package cn.com.talvonia.servyouzhuhai.comon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.PersonRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.base.BaseApplication;
import com.cn.talvonia.taxtemplatebase.common.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.backend.AppBackend;

/**
 * Logging out clears the stored account and company and tells the screens (LOGIN_OUT).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoginOutTest {

    private AppBackend backend;
    /**
     * Records each LOGIN_OUT delivery; the payload string is ignored, only the arrival is kept.
     */
    private final List<String> posted = new ArrayList<>();

    /**
     * The bus finds this method through the annotation once register(this) has run. The tag must
     * match the one logout posts under, or the final assertion fails.
     */
    @Subscriber(tag = "LOGIN_OUT")
    private void onLoginOut(String payload) {
        posted.add("LOGIN_OUT");
    }

    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered before the backend stops, so the default bus, which outlives the test,
        // keeps no reference to this instance.
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    @Test
    public void loginOutClearsAccountAndPostsLoginOut() throws Exception {
        PersonRole role = new PersonRole();
        role.yhid = "U0001";
        role.yhm = "zhangsan";
        role.xm = "张三";
        role.zjhm = "440402199001011234";
        TaxCompanyBean company = new TaxCompanyBean();
        company.qybdid = "B0001";
        company.shxydm = "91440400MA4UTEST1X";
        UserInfoManager.getInstance().onLogin(role, "tgc-1", Collections.singletonList(company), company);
        assertTrue(UserInfoManager.getInstance().onGetLoginStatus());
        assertEquals("zhangsan", UserInfoManager.getInstance().getUsername());

        LoginUtil.loginOut(RuntimeEnvironment.getApplication());
        BackendTestSupport.waitFor(new AtomicBoolean(true));

        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
        assertNull(UserManager.getInstance().getAccountInfo());
        assertNull(UserInfoManager.getInstance().onGetSelectedCompany());
        // After logout the token reads back as an empty string, not null.
        assertEquals("", UserInfoManager.getInstance().onGetTCG());
        assertTrue(posted.contains("LOGIN_OUT"));
    }
}

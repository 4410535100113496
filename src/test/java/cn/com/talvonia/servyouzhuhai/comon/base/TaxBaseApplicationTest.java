/*
 * With no application named in @Config, Robolectric starts the one the manifest declares, and the
 * test first checks that it is TaxBaseApplication. It then feeds two tapped notifications to
 * SMGPushManager and checks the activity each one starts. A "tx" type opens MessageActivity with
 * its data, and a "url" type opens TaxWebActivity with the address.
 */
package cn.com.talvonia.servyouzhuhai.comon.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.com.talvonia.servyouzhuhai.activity.message.MessageActivity;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.smgpush.SMGPushManager;

import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application started as the manifest names it: a tapped push notification is handled by the app's
 * handlers that the start installed (a message opens the message centre, a url the web screen).
 */
@RunWith(RobolectricTestRunner.class)
public class TaxBaseApplicationTest {

    @Test
    public void tappedPushOpensMessageOrPage() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TaxBaseApplication);

        UMessage message = new UMessage();
        message.custom = "{\"type\":\"tx\",\"data\":\"M0001\"}";
        SMGPushManager.INSTANCE.onNotificationClick(app, message);
        // getNextStartedActivity takes the intent off the application's queue, so the second call
        // below sees only the intent from the second tap.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("M0001", opened.getStringExtra("data"));

        UMessage page = new UMessage();
        page.custom = "{\"type\":\"url\",\"data\":\"https://etax.tax-service.example/notice.html\"}";
        SMGPushManager.INSTANCE.onNotificationClick(app, page);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TaxWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://etax.tax-service.example/notice.html", opened.getStringExtra("url"));
    }
}

package com.fenlenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.bratelor.AppHost;
import com.bratelor.CustomActivity;
import com.bratelor.YDTActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.ShopMessageApi;

@RunWith(RobolectricTestRunner.class)
public class MessageAlertsTest {
    private static final String PAGES = "http://app.shop.example/template/default/";
    // The session holds characters that only an encoded query string carries intact.
    private static final String SESSION = "s3cret+&=";

    private HttpServer api;
    private ShadowNotificationManager notifications;

    @Before
    public void startTheShopsApiAndTheApp() throws Exception {
        api = ShopMessageApi.start(0,
                "1001:" + SESSION + ":friendList=2:orderList=1:newshopList=0:Count=5:sysCount=3",
                // Would answer a request that carries no stored session.
                "0::friendList=1:orderList=1:newshopList=1:Count=1:sysCount=1");
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(api.getAddress().getPort()));
        notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        Robolectric.setupActivity(YDTActivity.class);
    }

    @After
    public void stopTheShopsApi() {
        api.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void assertAlert(int id, String text, String page) throws Exception {
        Notification alert = notifications.getNotification(id);
        assertEquals("示例商城", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = AppHost.tap(alert);
        assertEquals(CustomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PAGES + page, opened.getStringExtra("url"));
    }

    @Test
    public void memberAlertsPostOneAlertPerNonZeroCount() throws Exception {
        AppHost.storeSession("1001", SESSION);
        AppHost.runPolling(PollingService.ACTION);
        assertEquals(3, notifications.size());
        assertAlert(0, "您有2条好友消息未读,请查看", "app_myMessage.html");
        assertAlert(1, "您新增1笔订单,请查看", "app_myyiyiAdmin.html");
        assertNull("no new shops, no alert", notifications.getNotification(2));
        assertAlert(3, "您的小金库有新的变动,请查看", "app_collection.html");
    }

    @Test
    public void systemAlertStandsBesideTheMemberAlerts() throws Exception {
        AppHost.storeSession("1001", SESSION);
        AppHost.runPolling(PollingService.ACTION);
        AppHost.runPolling(PollingSystemService.ACTION);
        assertEquals(4, notifications.size());
        assertAlert(4, "您有3条系统消息未读,请查看", "app_systemMessage.html");
        assertAlert(0, "您有2条好友消息未读,请查看", "app_myMessage.html");
    }

    @Test
    public void noStoredSessionUnknownSessionOrNoAnswerPostsNothing() throws Exception {
        AppHost.runPolling(PollingService.ACTION);
        AppHost.runPolling(PollingSystemService.ACTION);
        assertEquals("no stored session", 0, notifications.size());

        AppHost.storeSession("1001", "expired");
        AppHost.runPolling(PollingService.ACTION);
        AppHost.runPolling(PollingSystemService.ACTION);
        assertEquals("a session the shop doesn't know", 0, notifications.size());

        AppHost.storeSession("1001", SESSION);
        api.stop(0);
        AppHost.runPolling(PollingService.ACTION);
        AppHost.runPolling(PollingSystemService.ACTION);
        assertEquals("no answer", 0, notifications.size());
    }
}

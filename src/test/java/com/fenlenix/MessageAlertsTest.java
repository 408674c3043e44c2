/*
 * Checks the message alerts from start to end against a local ShopMessageApi server. Before each
 * test it starts that server on a free loopback port and sends every JVM URL connection to it
 * through a ProxySelector, so the app's shop URLs stay as they are. It then sets up the launcher,
 * whose scheduled alarms AppHost.runPolling fires. The tests store a session, run the member poll
 * and the system poll, and check the posted notifications by id: 0 to 3 for the member counts in
 * the order friendList, orderList, newshopList, Count, and 4 for the system count.
 */
package com.fenlenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.bratelor.AppHost;
import com.bratelor.CustomActivity;
import com.bratelor.YDTActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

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
    /**
     * Every alert's "url" extra is this prefix plus one page name.
     */
    private static final String PAGES = "http://app.shop.example/template/default/";
    // The session holds characters that only an encoded query string carries intact.
    private static final String SESSION = "s3cret+&=";

    private HttpServer api;
    private ShadowNotificationManager notifications;
    /**
     * Saved so that the JVM-wide selector can be put back after each test; otherwise later tests
     * would still send their traffic to a stopped server.
     */
    private ProxySelector systemProxies;
    // The thread that last opened a connection to the shop.
    private volatile Thread askedOn;

    @Before
    public void startTheShopsApiAndTheApp() throws Exception {
        // Port 0 lets the system pick a free port. Member 1001 has member counts 2, 1, 0, 5 and
        // system count 3.
        api = ShopMessageApi.start(0,
                "1001:" + SESSION + ":friendList=2:orderList=1:newshopList=0:Count=5:sysCount=3",
                // Would answer a request that carries no stored session.
                "0::friendList=1:orderList=1:newshopList=1:Count=1:sysCount=1");
        systemProxies = ProxySelector.getDefault();
        // Routes the app's requests to the stand-in, as http.proxyHost/Port would, and notes the caller.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Volatile because this is written on the thread that opens the connection and
                // read on the test thread.
                askedOn = Thread.currentThread();
                // getAddress gives the loopback host and the port actually bound.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, api.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // runPolling only fires alarms that are already scheduled, and fails with "no alarm
        // starts" without them, so the launcher is set up first.
        Robolectric.setupActivity(YDTActivity.class);
    }

    @After
    public void stopTheShopsApi() {
        api.stop(0);
        ProxySelector.setDefault(systemProxies);
    }

    private void assertAlert(int id, String text, String page) throws Exception {
        Notification alert = notifications.getNotification(id);
        assertEquals("示例商城", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = AppHost.tap(alert);
        assertEquals(CustomActivity.class.getName(), opened.getComponent().getClassName());
        // Masking keeps just that bit, so this passes only when NEW_TASK is set, whatever other
        // flags there are.
        assertEquals("opened in a task of its own", Intent.FLAG_ACTIVITY_NEW_TASK,
                opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(PAGES + page, opened.getStringExtra("url"));
    }

    @Test
    public void memberAlertsPostOneAlertPerNonZeroCount() throws Exception {
        AppHost.storeSession("1001", SESSION);
        AppHost.runPolling(PollingService.ACTION);
        // askedOn holds the thread of the last connection, so this shows the poll did not run on
        // the main thread.
        assertNotSame("asks the shop off the main thread", Looper.getMainLooper().getThread(), askedOn);
        // Four counts with newshopList at 0 give three alerts. The Count alert (5) does not quote
        // its number.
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
        assertNotSame("asks the shop off the main thread", Looper.getMainLooper().getThread(), askedOn);
        // The system alert uses its own id 4, so alert 0 from the member poll is still there
        // beside it.
        assertEquals(4, notifications.size());
        assertAlert(4, "您有3条系统消息未读,请查看", "app_systemMessage.html");
        assertAlert(0, "您有2条好友消息未读,请查看", "app_myMessage.html");
    }

    @Test
    public void noStoredSessionUnknownSessionOrNoAnswerPostsNothing() throws Exception {
        AppHost.runPolling(PollingService.ACTION);
        AppHost.runPolling(PollingSystemService.ACTION);
        assertEquals("no stored session", 0, notifications.size());

        // The server answers a session it doesn't match with isLogin false, which must post
        // nothing.
        AppHost.storeSession("1001", "expired");
        AppHost.runPolling(PollingService.ACTION);
        AppHost.runPolling(PollingSystemService.ACTION);
        assertEquals("a session the shop doesn't know", 0, notifications.size());

        AppHost.storeSession("1001", SESSION);
        // With the server stopped, the connection through the proxy fails, and that must also post
        // nothing.
        api.stop(0);
        AppHost.runPolling(PollingService.ACTION);
        AppHost.runPolling(PollingSystemService.ACTION);
        assertEquals("no answer", 0, notifications.size());
    }
}

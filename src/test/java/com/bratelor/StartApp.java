package com.bratelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.fenlenix.PollingService;
import com.fenlenix.PollingSystemService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric (see README): opens the manifest's launcher screen and
 * prints what it loaded. With -Dshop.member=membershipId:sessionId and -Dshop.proxy=host:port (the
 * message API stand-in), it stores that session as the shop's login would, lets the launcher's
 * alarms run both message services once, and prints the alerts that they post.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is taken from the manifest, so changing the launcher activity needs no
        // change here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webview = screen.findViewById(R.id.webview);
        System.out.println("Launcher " + launcher.getName() + " loaded " + webview.getUrl()
                + " (JavaScript " + webview.getSettings().getJavaScriptEnabled() + ")");

        String member = System.getProperty("shop.member");
        if (member == null) {
            return;
        }
        // Without -Dshop.proxy, localhost:8089 is used. The value must hold "host:port", or
        // proxy[1] throws.
        String[] proxy = System.getProperty("shop.proxy", "localhost:8089").split(":");
        System.setProperty("http.proxyHost", proxy[0]);
        System.setProperty("http.proxyPort", proxy[1]);
        // Limit 2 keeps any colons in the session id. A value without a colon makes session[1]
        // throw.
        String[] session = member.split(":", 2);
        AppHost.storeSession(session[0], session[1]);
        // Member messages run first, then system ones. Each call returns only after its poll has
        // ended.
        AppHost.runPolling(PollingService.ACTION);
        AppHost.runPolling(PollingSystemService.ACTION);
        for (Notification alert : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Alert: " + alert.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " -> " + AppHost.tap(alert).getStringExtra("url"));
        }
    }
}

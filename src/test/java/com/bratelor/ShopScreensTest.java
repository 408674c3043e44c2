/*
 * Tests the shop's screens under Robolectric, one fresh activity per test. They cover the
 * launcher's web view settings, its link and back-key handling, its network watch with the error
 * screen and its reload, the url extra of CustomActivity, the scan result screen and the alert
 * sound. Because Robolectric's WebView fetches nothing, page checks read the URL the view was last
 * asked to load. Network changes are made by setting the active network, broadcasting and then
 * running the main looper, so the receivers have run before each assertion.
 */
package com.bratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.c.SoundPoolTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {
    /**
     * The page that YDTActivity loads at launch, and that CustomActivity falls back to when its
     * intent has no "url" extra.
     */
    private static final String HOME = "http://h5.shop.example";

    /**
     * Works for CustomActivity too, since it extends YDTActivity and so has the same R.id.webview
     * layout.
     */
    private static WebView webviewOf(YDTActivity screen) {
        return screen.findViewById(R.id.webview);
    }

    @Test
    public void launcherOpensTheShopInAFullScreenWebView() {
        YDTActivity screen = Robolectric.setupActivity(YDTActivity.class);
        WebView webview = webviewOf(screen);
        assertEquals(HOME, shadowOf(webview).getLastLoadedUrl());
        WebSettings settings = webview.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getBuiltInZoomControls());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
    }

    @Test
    public void linksLoadInTheWebViewAndBackStepsThroughItsHistory() {
        WebView webview = webviewOf(Robolectric.setupActivity(YDTActivity.class));
        String goods = HOME + "/goods/7";
        // Calls the web view's client as the view would when a link is followed; the assertion
        // below expects the page to be loaded in this same view.
        shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, goods);
        assertEquals(goods, shadowOf(webview).getLastLoadedUrl());

        // Robolectric's WebView fetches no page and does not hand key events to its listener: record
        // the two pages in its history as loading them would, and call the listener as the view would.
        shadowOf(webview).pushEntryToHistory(HOME);
        shadowOf(webview).pushEntryToHistory(goods);
        // View keeps its key listener in the private mOnKeyListener field of its mListenerInfo
        // holder and has no getter, so both are read by reflection.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webview, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries the listener must take the key (true) and step back: the
        // current page goes from goods to HOME.
        assertTrue(keys.onKey(webview, KeyEvent.KEYCODE_BACK, back));
        assertEquals(HOME, webview.getUrl());
        assertFalse("no history left: the activity takes the key",
                keys.onKey(webview, KeyEvent.KEYCODE_BACK, back));
    }

    /**
     * A null network means no active network. Without idle() the queued broadcast would not reach
     * the receiver before the toast is checked.
     */
    private static void connectivityChangesTo(NetworkInfo network) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getMainLooper()).idle();
    }

    /**
     * Builds a NetworkInfo of the given type that is connected and available.
     */
    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkWatchTellsWifiFromOtherNetworks() {
        Robolectric.setupActivity(YDTActivity.class);
        connectivityChangesTo(connected(ConnectivityManager.TYPE_WIFI));
        assertEquals("正在使用WIFI网络", ShadowToast.getTextOfLatestToast());
        connectivityChangesTo(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals("您的手机未使用WiFi网络，为保证浏览畅请打开WiFi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostNetworkOpensTheErrorScreenAndTheWatchEndsWithTheScreen() {
        ActivityController<YDTActivity> controller = Robolectric.buildActivity(YDTActivity.class).setup();
        YDTActivity screen = controller.get();
        connectivityChangesTo(null);
        assertEquals("您的网络连接已中断?", ShadowToast.getTextOfLatestToast());
        assertEquals(NetError.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After it opens NetError, the launcher must also finish, so back does not return to a
        // dead page.
        assertTrue(screen.isFinishing());

        // shownToastCount counts every toast in the test. Only the first loss made one, so a count
        // of 1 after a second loss shows that the receiver went away with the destroyed screen.
        controller.pause().stop().destroy();
        connectivityChangesTo(null);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void reloadOnTheErrorScreenOpensTheShopAgain() {
        NetError error = Robolectric.setupActivity(NetError.class);
        error.findViewById(R.id.reloadBtn).performClick();
        Intent reload = shadowOf(error).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(error.isFinishing());
        // The reload intent carries no "url" extra, so the reopened screen must load HOME.
        assertEquals(HOME, shadowOf(webviewOf(
                Robolectric.buildActivity(CustomActivity.class, reload).setup().get())).getLastLoadedUrl());
    }

    @Test
    public void customActivityOpensThePageItsIntentNames() {
        String page = "http://app.shop.example/template/default/app_myMessage.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class)
                .putExtra("url", page);
        assertEquals(page, shadowOf(webviewOf(
                Robolectric.buildActivity(CustomActivity.class, intent).setup().get())).getLastLoadedUrl());
    }

    @Test
    public void scanResultShowsTheResultAndTheTimeNow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeDetailActivity.class)
                .putExtra("result", "6901234567892");
        CodeDetailActivity detail = Robolectric.buildActivity(CodeDetailActivity.class, intent).setup().get();
        assertEquals("6901234567892", ((TextView) detail.findViewById(R.id.tv_scan_result)).getText().toString());
        String date = ((TextView) detail.findViewById(R.id.tv_scan_date)).getText().toString();
        // The pattern's output is 11 characters (4 + 1 + 2 + 1 + 2 + 1), so only the date at the
        // start of the text is compared and whatever follows it is ignored.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), date.substring(0, 11));
    }

    @Test
    public void alertSoundPlaysEgem() {
        SoundPoolTool tool = new SoundPoolTool(RuntimeEnvironment.getApplication());
        tool.play();
        // SoundPoolTool keeps its pool in a private field, read by reflection so that its shadow
        // can report which raw resources were played.
        ShadowSoundPool soundPool = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(tool, "soundPool"));
        assertTrue(soundPool.wasResourcePlayed(R.raw.egem));
    }
}

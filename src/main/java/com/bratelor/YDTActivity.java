/*
 * Shows a shop web page full screen in a WebView, starts two background services on repeating
 * alarms, and reacts to connectivity changes. onCreate configures the window and WebView, then
 * registers networkReceiver and schedules both services. The receiver stays registered until
 * onDestroy. When the receiver finds no active network, it opens NetError and finishes this
 * activity.
 */
package com.bratelor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.c.SoundPoolTool;
import com.fenlenix.PollingService;
import com.fenlenix.PollingSystemService;

public class YDTActivity extends Activity  {
	WebView webview;
	public static final int REQUEST_SELECT_FILE = 100;
	public ValueCallback<Uri[]> uploadMessage;
	private static final int FILECHOOSER_RESULTCODE = 2;
	// How often the message services ask the shop for news.
	private static final long POLLING_INTERVAL = 5 * 60 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Allows disk and network work on the main thread and only logs each violation instead of
		// stopping it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		// Keeps the keyboard hidden at start and shrinks the window when it opens, so the page's
		// inputs stay visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_ydt);
		webview = findViewById(R.id.webview);
		String url = "http://h5.shop.example";
		initWebView(url);
		soundPoolTool = new SoundPoolTool(this);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks past this activity.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		startPolling(PollingService.class, PollingService.ACTION);
		startPolling(PollingSystemService.class, PollingSystemService.ACTION);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	// Starts the service now and again every POLLING_INTERVAL, by an alarm that a new start replaces.
	private void startPolling(Class<?> service, String action) {
		// The service class and action together identify the alarm, so PollingService and
		// PollingSystemService each get their own schedule.
		Intent intent = new Intent(this, service).setAction(action);
		PendingIntent operation = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first run fires at once, then every 300000 ms (5 × 60 × 1000). ELAPSED_REALTIME does
		// not wake the device, so a run that falls due during sleep waits until the device wakes.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				POLLING_INTERVAL, operation);
	}

	protected void initWebView(String loadUrl) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setInitialScale(23);
		webview.loadUrl(loadUrl);
		webview.setWebViewClient(new WebViewClient() {
			// Loads each clicked link in this same WebView instead of passing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});


		// 返回键优先在网页内后退
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled. Without history, false is returned and the activity's
				// default back handling runs.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
						webview.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}



	/**
	 * Holds whether the receiver last saw a connection; it is cleared on loss and set again once a
	 * network returns.
	 */
	private boolean b_network = true;
	private Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			super.handleMessage(msg);
		}
	};


	// 网络状态变化时提示用户，断网时跳转到错误页
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// A null active network means no connection. The user is shown a toast and sent to
			// NetError, and this activity finishes, which leads to onDestroy unregistering the
			// receiver.
			if (info == null) {
				b_network = false;
				Toast.makeText(context, "您的网络连接已中断?", Toast.LENGTH_LONG).show();
				Intent errorIntent = new Intent(YDTActivity.this,
						NetError.class);
				YDTActivity.this.startActivityForResult(errorIntent,STOPSPLASH);
				YDTActivity.this.finish();
				return;
			}else{
				if (!b_network) {
					b_network = true;
				}
			}

			// Each connectivity event with a network shows a toast that says whether WiFi is in
			// use.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				Toast.makeText(context, "正在使用WIFI网络", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "您的手机未使用WiFi网络，为保证浏览畅请打开WiFi", Toast.LENGTH_LONG).show();
			}
		}
	};



	/**
	 * Used only as the request code when NetError is started.
	 */
	private static final int STOPSPLASH = 0;
	private ValueCallback<Uri> mUploadMessage;
	private SoundPoolTool soundPoolTool;



}

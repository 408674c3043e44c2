package com.fenlenix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.c.HttpClientTool;
import com.bratelor.CustomActivity;
import com.bratelor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service {
	public static final String ACTION = "com.fenlenix.service.PollingService";

	private Notification mNotification;
	private NotificationManager mManager;

	@Override
	public void onCreate() {
		initNotifiManager();
	}


	@Override
	public void onStart(Intent intent, int startId) {
		// Asks the shop off the main thread, where the platform forbids network access. AsyncTask's
		// serial executor runs one poll at a time, so the polls don't share mNotification at once.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				showNotification();
				return null;
			}
		}.execute();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 初始化通知栏配置
	 */
	private void initNotifiManager() {
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = getString(R.string.app_name)+"提醒您有新的消息";
		mNotification.defaults |= Notification.DEFAULT_SOUND;//使用默认声音
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 弹出Notification
	 */
	private void showNotification() {
		mNotification.when = System.currentTimeMillis();
		SharedPreferences preferences = 
				getSharedPreferences(getString(R.string.dataname), Context.MODE_PRIVATE);
		String sessionId = preferences.getString("sessionId", "");
		String membershipId = preferences.getString("membershipId", "0");
		if("".equals(sessionId)||"0".equals(membershipId)){
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("membershipId", membershipId);
		String response = HttpClientTool.getRequest("http://app.shop.example/appmessage/getmessagelist",params);
		if(null==response){
			return ;
		}
		try {
			JSONObject jsonObj = new JSONObject(response);
			Boolean isLogin = jsonObj.getBoolean("isLogin");
			if(isLogin){
				Boolean op = jsonObj.getBoolean("op");
				if(op){
					Integer friendList = jsonObj.getInt("friendList");
					Integer orderList = jsonObj.getInt("orderList");
					Integer newshopList = jsonObj.getInt("newshopList");
                    Integer costList = jsonObj.getInt("Count");
					Intent i;
					Bundle b;
					PendingIntent pendingIntent;
					if(friendList>0){
						i =  new Intent(this, CustomActivity.class);
						b = new Bundle();
						b.putString("url", 
							"http://app.shop.example/template/"+
									this.getString(R.string.template)+
									"/app_myMessage.html");
						i.putExtras(b);
						pendingIntent = PendingIntent.getActivity(this, 0, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
						mNotification.setLatestEventInfo(this, getResources()
								.getString(R.string.app_name), "您有"+friendList+"条好友消息未读,请查看",
								pendingIntent);
						mManager.notify(0, mNotification.clone());
					}
					if(orderList>0){
						i =  new Intent(this, CustomActivity.class);
						b = new Bundle();
						b.putString("url", 
								"http://app.shop.example/template/"+
										this.getString(R.string.template)+
										"/app_myyiyiAdmin.html");
						i.putExtras(b);
						pendingIntent = PendingIntent.getActivity(this, 1, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
						mNotification.setLatestEventInfo(this, getResources()
								.getString(R.string.app_name), "您新增"+orderList+"笔订单,请查看",
								pendingIntent);
						mManager.notify(1, mNotification.clone());
					}
					if(newshopList>0){
						i =  new Intent(this, CustomActivity.class);
						b = new Bundle();
						b.putString("url", 
								"http://app.shop.example/template/"+
								this.getString(R.string.template)+
								"/app_newshop.html");
						i.putExtras(b);
						pendingIntent = PendingIntent.getActivity(this, 2, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
						mNotification.setLatestEventInfo(this, getResources()
								.getString(R.string.app_name), "您新增"+newshopList+"家店铺,请查看",
								pendingIntent);
						mManager.notify(2, mNotification.clone());
					}

                    if(costList>0){
                        i =  new Intent(this, CustomActivity.class);
                        b = new Bundle();
                        b.putString("url",
                                "http://app.shop.example/template/"+
                                        this.getString(R.string.template)+
                                        "/app_collection.html");
                        i.putExtras(b);
                        pendingIntent = PendingIntent.getActivity(this, 3, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
                        mNotification.setLatestEventInfo(this, getResources()
                                .getString(R.string.app_name), "您的小金库有新的变动"+",请查看",
                                pendingIntent);
                        mManager.notify(3, mNotification.clone());
                    }
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

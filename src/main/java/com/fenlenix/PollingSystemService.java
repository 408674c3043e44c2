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

public class PollingSystemService extends Service {
    public static final String ACTION = "com.fenlenix.service.PollingSystemService";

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
        mNotification.tickerText = "示例商城提醒您有新的消息";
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
        String response = HttpClientTool.getRequest("http://app.shop.example/appmessage/getsysmessagelist",params);
        if(null==response){
            return ;
        }
        try {
            JSONObject jsonObj = new JSONObject(response);
            Boolean isLogin = jsonObj.getBoolean("isLogin");
            if(isLogin){
                Boolean op = jsonObj.getBoolean("op");
                if(op){
                    Integer sysCount = jsonObj.getInt("sysCount");
                    Intent i;
                    Bundle b;
                    PendingIntent pendingIntent;
                    if(sysCount>0){
                        i =  new Intent(this, CustomActivity.class);
                        b = new Bundle();
                        b.putString("url",
                                "http://app.shop.example/template/"+
                                        this.getString(R.string.template)+
                                        "/app_systemMessage.html");
                        i.putExtras(b);
                        pendingIntent = PendingIntent.getActivity(this, 4, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
                        mNotification.setLatestEventInfo(this, getResources()
                                .getString(R.string.app_name), "您有"+sysCount+"条系统消息未读,请查看",
                                pendingIntent);
                        mManager.notify(4, mNotification);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

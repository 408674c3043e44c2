package com.bratelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Joins the app's parts under Robolectric as a device would: shared by the tests and the start. */
public final class AppHost {
    private AppHost() {
    }

    /** Stores the member's session where the shop's login stores it. */
    public static void storeSession(String membershipId, String sessionId) {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE. commit writes at once, so a poll run right after reads this
        // session.
        app.getSharedPreferences(app.getString(R.string.dataname), 0).edit()
                .putString("membershipId", membershipId).putString("sessionId", sessionId).commit();
    }

    /**
     * Fires the alarm whose intent carries the action, runs the service that it starts, and waits
     * for its poll, which runs on AsyncTask's serial executor.
     */
    public static void runPolling(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches on the action of the intent saved in the alarm's PendingIntent. The first
            // match wins.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                // Firing only sends the PendingIntent. Robolectric records the service start
                // without running it, so the service is built and started here.
                Intent started = shadowOf(app).getNextStartedService();
                Class<? extends Service> service =
                        Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, started).create().startCommand(0, 1);
                CountDownLatch polled = new CountDownLatch(1);
                // A task queued on the serial executor runs only after the poll queued before it
                // ends. Its count-down therefore marks the poll as done.
                AsyncTask.SERIAL_EXECUTOR.execute(polled::countDown);
                if (!polled.await(30, TimeUnit.SECONDS)) {
                    throw new AssertionError("the poll of " + action + " did not end");
                }
                return;
            }
        }
        throw new AssertionError("no alarm starts " + action);
    }

    /** Taps the notification: returns the intent of the activity that it opens. */
    public static Intent tap(Notification notification) throws PendingIntent.CanceledException {
        // Sending the content intent records the activity it starts, which is read back here. This
        // gives null if it started none.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

/*
 * Owns one ServiceWorker for the service's whole life: it is made in onCreate, stopped in
 * onDestroy and reached by bound activities through getService. Each start command puts the
 * service in the foreground with a notification that leads to StopActivity, and START_STICKY asks
 * the system to recreate the service if it is killed.
 */
package info.soltaro.advancedAudioStream;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.audio.client.ServiceWorker;

/**
 * Keeps the ServiceWorker running in the foreground; activities bind to it through LocalBinder.
 */
public class AdvancedAudioStreamService extends Service {
    public ServiceWorker controller;

    public class LocalBinder extends Binder {
        public AdvancedAudioStreamService getService() {
            return AdvancedAudioStreamService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Made in onCreate rather than onStartCommand, so the worker exists as soon as the service
        // does, whether it is started or only bound.
        controller = new ServiceWorker(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String channelId = "AdvancedAudioStream";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so repeating this
        // on every start command is harmless.
        notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

        // tapping the notification opens StopActivity, which stops this service
        PendingIntent stopIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, StopActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_tap_to_stop))
                .setSmallIcon(R.drawable.stop)
                .setContentIntent(stopIntent)
                .build();
        // The same id 1 on every start, so later calls replace this notification instead of adding
        // another.
        startForeground(1, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one returns this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // onCreate always runs before this, so controller is set.
        controller.stop();
        super.onDestroy();
    }
}

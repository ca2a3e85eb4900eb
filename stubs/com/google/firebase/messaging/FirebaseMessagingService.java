// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that hands each
// delivered intent (action com.google.firebase.MESSAGING_EVENT, data as string extras, or
// com.google.firebase.messaging.NEW_TOKEN with extra "token") to onMessageReceived / onNewToken
// on a background thread, then stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "firebase-messaging");
        thread.setDaemon(true);
        return thread;
    });

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            try {
                if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra("token"));
                } else if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
                }
            } finally {
                stopSelfResult(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}

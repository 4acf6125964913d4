package SelmeNia.reader.app.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
     }

    // Passes the notification's fields on to NotificationWorker
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages for which getNotification() returns null are dropped without starting any work.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            String largeIcon = "";
            String bigPicture = "";
            String launchURL = "";
            String CTA = "";

            // The values stay empty strings only when getData() is empty. Otherwise each one is whatever
            // get returns for its key.
            if (remoteMessage.getData().size() > 0) {
                largeIcon = remoteMessage.getData().get("largeIcon");
                bigPicture = remoteMessage.getData().get("bigPicture");
                launchURL = remoteMessage.getData().get("launchURL");
                CTA = remoteMessage.getData().get("CTA");
            }

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("title", title);
            // The body is stored under the key "content", not "body".
            dataMap.put("content", body);
            dataMap.put("largeIcon", largeIcon);
            dataMap.put("bigPicture", bigPicture);
            dataMap.put("launchURL", launchURL);
            dataMap.put("CTA", CTA);

            Data data = new Data.Builder().putAll(dataMap).build();
            OneTimeWorkRequest openAppWork = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInputData(data).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(openAppWork);

        }
    }

}

package SelmeNia.reader.app.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import e.g0.e_2;
import e.g0.m_2;
import e.g0.t;
import e.g0.w.l_2;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void g(String s) {
     }

    // Passes the notification's fields on to NotificationWorker
    @Override
    public void e(RemoteMessage remoteMessage) {
        // Messages for which D() returns null are dropped without starting any work.
        if (remoteMessage.D() != null) {
            String title = remoteMessage.D().a;
            String body = remoteMessage.D().b;
            String largeIcon = "";
            String bigPicture = "";
            String launchURL = "";
            String CTA = "";

            // The values stay empty strings only when C() is empty. Otherwise each one is whatever
            // get returns for its key.
            if (remoteMessage.C().size() > 0) {
                largeIcon = remoteMessage.C().get("largeIcon");
                bigPicture = remoteMessage.C().get("bigPicture");
                launchURL = remoteMessage.C().get("launchURL");
                CTA = remoteMessage.C().get("CTA");
            }

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("title", title);
            // The body is stored under the key "content", not "body".
            dataMap.put("content", body);
            dataMap.put("largeIcon", largeIcon);
            dataMap.put("bigPicture", bigPicture);
            dataMap.put("launchURL", launchURL);
            dataMap.put("CTA", CTA);

            e_2 data = new e_2(dataMap);
            e_2.d(data);
            t.a builder = new m_2.a(NotificationWorker.class);
            builder.b.e_3 = data;
            m_2 openAppWork = (m_2) builder.b();
            l_2.d(getApplicationContext()).b(openAppWork).a();

        }
    }

}

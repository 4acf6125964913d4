/*
 * Checks how the messaging service turns incoming messages into notifications. receive builds the
 * service through Robolectric, hands it a RemoteMessage, and waits until every work request tagged
 * with NotificationWorker's class name has finished. One test follows a message with a CTA through
 * the posted notification's action to ActionReceiver, which opens the link and clears the
 * notification; the other shows that a data-only message posts nothing and leaves no work behind.
 */
package SelmeNia.reader.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SelmeNia.reader.app.TestUtil;
import SelmeNia.reader.app.receiver.ActionReceiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    Application app;
    WorkManager wm;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestUtil.installManifestProviders();
        app = RuntimeEnvironment.getApplication();
        wm = TestUtil.initWorkManager(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a message the way the platform does and waits until its work, if any, is done. */
    List<WorkInfo> receive(Map<String, String> data) throws Exception {
        // Building and creating the service runs its onCreate before onMessageReceived; "to" is
        // only the recipient the builder requires.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
        // The closure returns null while any tagged work is unfinished and the list once all are
        // done; an empty list means no work was enqueued.
        return TestUtil.await(() -> {
            List<WorkInfo> infos = wm.getWorkInfosByTag(NotificationWorker.class.getName()).get();
            for (WorkInfo info : infos) if (!info.getState().isFinished()) return null;
            return infos;
        }, 30000);
    }

    @Test
    public void notificationWithCtaPostsItsActionWhichOpensTheUrlAndCancelsIt() throws Exception {
        Map<String, String> data = new HashMap<>();
        // Title and body travel under the gcm.n keys, while launchURL and CTA supply the link and
        // the action label.
        data.put("gcm.n.e", "1");
        data.put("gcm.n.title", "Storm");
        data.put("gcm.n.body", "Roads closed");
        data.put("launchURL", "http://news.test/storm");
        data.put("CTA", "Read");
        // The message produced a tagged work request, and it succeeded.
        assertEquals(WorkInfo.State.SUCCEEDED, receive(data).get(0).getState());

        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Storm", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Roads closed", n.extras.getString(Notification.EXTRA_TEXT));
        // The content intent carries the launchURL extra.
        assertEquals("http://news.test/storm", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("launchURL"));
        assertEquals("Read", n.actions[0].title);
        Intent cta = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // The action button's intent uses the CTA action string that ActionReceiver handles.
        assertEquals("SelmeNia.reader.app.service.CTA", cta.getAction());

        // The saved intent is handed to the receiver directly; it should start an ACTION_VIEW on
        // the link and cancel the notification.
        new ActionReceiver().onReceive(app, cta);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://news.test/storm", opened.getDataString());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void dataOnlyMessagePostsNothing() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("launchURL", "http://news.test/storm");
        // No work was enqueued and nothing was posted.
        assertTrue(receive(data).isEmpty());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}

/*
 * Checks that the application's start sets up its SDKs and tracks whether the process is in the
 * foreground. Once the providers are installed on fresh statics, the app config, the ad app id,
 * the push app id and project number, the push open handler and the analytics tracker must all be
 * set. An activity is then started, paused and stopped, and AppLifecycleObserver.isInForeground
 * must follow it from true to false.
 */
package SelmeNia.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.SelmeNia.app.R;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;

import core.app.common.AnalyticsTracker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startRunsSetUpAndFollowsForegroundAndBackground() throws Exception {
        TestUtil.installManifestProviders();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.appConfig);
        assertEquals(app.getString(R.string.admob_app_id), MobileAds.appId);
        // the project number loses its first four characters ("str:")
        assertEquals("000000000000", OneSignal.googleProjectNumber);
        assertEquals(app.getString(R.string.onesignal_app_id), OneSignal.appId);
        assertTrue(OneSignal.notificationOpenedHandler instanceof MyApplication.NotificationOpenedListener);
        assertNotNull(AnalyticsTracker.instance);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLifecycleObserver.isInForeground);
        activity.pause();
        // ProcessLifecycleOwner sends its process pause and stop only after a short delay, so the
        // looper is advanced by a second before the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppLifecycleObserver.isInForeground);
    }
}

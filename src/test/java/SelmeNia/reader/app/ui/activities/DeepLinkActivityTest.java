/*
 * Checks which activity DeepLinkActivity starts for incoming links. open builds and sets up the
 * activity with an intent, idles the main looper so the link Task's answer is handled, and returns
 * the next activity it started. resolve asks the package manager which activities the manifest
 * registers for a VIEW intent on a url. The tests cover dynamic links wrapping app-scheme targets,
 * a plain link that falls back, an empty intent, and coming back to a stopped activity.
 */
package SelmeNia.reader.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SelmeNia.reader.app.SplashScreen;
import SelmeNia.reader.app.TestUtil;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {
    @Before
    public void setUp() throws Exception {
        TestUtil.installManifestProviders();
    }

    /** Opens the activity with the intent, lets the link Task answer, and gives what it started. */
    Intent open(Intent intent) {
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
        // Idling runs the callbacks queued on the main looper; reading the started activity before
        // that finds nothing started yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    static List<ResolveInfo> resolve(String url) {
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view(url), 0);
    }

    @Test
    public void dynamicLinkOpensAsHttpPlainLinkFallsBackAndNoLinkGoesToSplash() {
        // The target uses the app's own scheme and is encoded into the link parameter.
        String dynamic = "https://selmenia.page.link/?link=" + Uri.encode("selmenia://news.test/a");
        assertEquals(DeepLinkActivity.class.getName(), resolve(dynamic).get(0).activityInfo.name);
        Intent opened = open(view(dynamic));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The app scheme is rewritten to http with the same host and path.
        assertEquals("http://news.test/a", opened.getDataString());
        // The second app scheme is rewritten to http the same way.
        assertEquals("http://news.test/v", open(view("https://selmenia.page.link/?link="
                + Uri.encode("selmeniayt://news.test/v"))).getDataString());

        // A link without a link parameter is opened unchanged.
        assertEquals("https://selmenia.page.link/b", open(view("https://selmenia.page.link/b")).getDataString());
        // No activity resolves app-scheme urls on the local host, so the manifest's filters leave
        // that host out.
        assertTrue(resolve("selmenia://localhost:8080/a/lighthouse").isEmpty());
        assertTrue(resolve("selmeniayt://localhost:8080/v").isEmpty());

        // An intent with no data goes to SplashScreen.
        assertEquals(SplashScreen.class.getName(), open(new Intent()).getComponent().getClassName());
    }

    @Test
    public void comingBackToAStoppedActivityGoesToSplash() {
        ActivityController<DeepLinkActivity> controller =
                Robolectric.buildActivity(DeepLinkActivity.class, view("selmenia://news.test/b")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity started for the link is taken off the queue first, so the next read sees
        // only what the restart starts.
        shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().restart();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
    }
}

package SelmeNia.reader.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (providers, then the launcher activity), follows each activity it starts while
 * its background work runs, and writes a PNG of each screen to target/host/. Run by `mvn -B -Prun-app test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostLauncher {
    static final long SETTLE_MS = Long.getLong("host.settleMs", 5_000);

    @Test
    public void launch() throws Exception {
        Activity shown = start(new File("target/host"));
        ActionBar bar = shown instanceof AppCompatActivity ? ((AppCompatActivity) shown).getSupportActionBar() : null;
        System.out.println("HOST: shown activity: " + shown.getClass().getName()
                + " (title \"" + (bar != null ? bar.getTitle() : shown.getTitle()) + "\")");
    }

    /** The launch; returns the activity it ends on (one that started no other within SETTLE_MS). */
    static Activity start(File dir) throws Exception {
        TestUtil.installManifestProviders();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity shown = null;
        for (int step = 1; intent != null && intent.getComponent() != null; step++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity current = shown = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("HOST: step " + step + ": started " + cls.getName());
            try {   // the activity's work runs until it starts the next one, or for SETTLE_MS
                intent = TestUtil.await(() -> shadowOf(current).getNextStartedActivity(), SETTLE_MS);
                System.out.println("HOST: " + cls.getSimpleName() + " started " + intent
                        + (current.isFinishing() ? " and finished" : ""));
            } catch (AssertionError settled) {
                intent = null;
            }
            File png = new File(dir, step + "-" + cls.getSimpleName() + ".png");
            TestUtil.screenshot(current, png);
            System.out.println("HOST: screenshot " + png.getAbsolutePath());
        }
        return shown;
    }
}

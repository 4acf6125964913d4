package SelmeNia.reader.app;

import static org.robolectric.Shadows.shadowOf;

import SelmeNia.reader.app.db.AppDatabase;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import core.app.common.data.FeedRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class TestUtil {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private TestUtil() {}

    /**
     * What the platform does for a new process before Application.onCreate, which Robolectric
     * (4.18) leaves out: the manifest's content providers are created. Statics that Robolectric
     * keeps from one test to the next (ProcessLifecycleOwner's counters, the database and
     * repository singletons) are reset to a fresh process's values first.
     */
    public static void installManifestProviders() throws Exception {
        resetStatics();
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo info : pi.providers) {
            Class<? extends ContentProvider> c = Class.forName(info.name).asSubclass(ContentProvider.class);
            Robolectric.buildContentProvider(c).create(info);
        }
    }

    static void resetStatics() throws Exception {
        AppDatabase.instance = null;
        FeedRepository.instance = null;
        AppLifecycleObserver.isInForeground = false;
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field wm = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            wm.setAccessible(true);
            wm.set(null, null);
        }
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        setField(owner, "mStartedCounter", 0);
        setField(owner, "mResumedCounter", 0);
        setField(owner, "mPauseSent", true);
        setField(owner, "mStopSent", true);
        java.lang.reflect.Field f = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        f.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) f.get(null)).set(false);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Room refuses the main thread: database work of a test runs on a real background thread. */
    public static <T> T background(Callable<T> work) throws Exception {
        return BACKGROUND.submit(work).get(30, TimeUnit.SECONDS);
    }

    /** PAUSED looper mode: run the main looper and wait (real time) until cond returns non-null. */
    public static <T> T await(Callable<T> cond, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = cond.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            Thread.sleep(10);
        }
    }

    /**
     * What work-testing's WorkManagerTestInitHelper does (work-testing is not served): in-memory
     * database, instant task executor; Worker.doWork runs on a real background thread.
     */
    public static WorkManager initWorkManager(Context ctx) {
        Executor direct = Runnable::run;
        Configuration cfg = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(direct).build();
        final SerialExecutor serial = new SerialExecutor(direct);
        TaskExecutor instant = new TaskExecutor() {
            @Override public void postToMainThread(Runnable r) { r.run(); }
            @Override public Executor getMainThreadExecutor() { return direct; }
            @Override public void executeOnBackgroundThread(Runnable r) { serial.execute(r); }
            @Override public SerialExecutor getBackgroundExecutor() { return serial; }
        };
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, cfg, instant, true));
        return WorkManager.getInstance(ctx);
    }

    /** Enqueues the request and waits until WorkManager has run it to its end. */
    public static WorkInfo runWork(WorkManager wm, WorkRequest request) throws Exception {
        wm.enqueue(request);
        return await(() -> {
            WorkInfo info = wm.getWorkInfoById(request.getId()).get();
            return info.getState().isFinished() ? info : null;
        }, 30000);
    }

    /** Draws the activity's window into a PNG (real pixels under @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File png) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package app.sdk.bridge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.adfly.sdk.core.AdFlySdk;
import com.adjust.android.sdk.pay.GooglePayManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import adjust.rewarded.AdflyRewardedManager;
import adjust.rewarded.BannerAdLoader;
import adjust.rewarded.InterstitialAdLoader;
import adjust.rewarded.VideoAdLoader;
import adjust.service.ServiceManager;
import app.sdk.bridge.adjust.thread.ThreadPool;
import stubs.backend.BackendStub;

/**
 * Each test starts as a fresh install: the library's singletons are made anew (Robolectric keeps
 * static state between tests), the AdFly SDK is not initialized and the server stand-in has no
 * records. Helpers play the game's part and read what the game received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected BackendStub backend;

    @Before
    public void freshInstall() throws Exception {
        // Each listed class must have a no-argument constructor and a static field named instance.
        // Putting a new object there drops whatever the last test left.
        for (Class<?> singleton : List.of(SdkBridge.class, GooglePayManager.class, AdflyRewardedManager.class,
                VideoAdLoader.class, InterstitialAdLoader.class, BannerAdLoader.class, AdOverlayManager.class,
                ServiceManager.class)) {
            Constructor<?> constructor = singleton.getDeclaredConstructor();
            constructor.setAccessible(true);
            setStatic(singleton, "instance", constructor.newInstance());
        }
        // Null makes AdFlySdk.isInitialized false again, so ads fail to load until initialize has
        // run.
        setStatic(AdFlySdk.class, "configuration", null);
        backend = BackendStub.start();
        // The game later gets this ID as idfv, as in sdkIDs({"idfv":"android-1"}).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-1");
    }

    /** The HTTP calls a test started end before the next test, so their answers stay in it. */
    @After
    public void letBackgroundCallsEnd() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed threads get names like Thread-3. Each one is given at most 10 seconds.
            if (thread.getName().startsWith("Thread-")) thread.join(10000);
        }
        // get() blocks until this empty task has run on the pool.
        ThreadPool.getInstance().getExecutor().submit(() -> { }).get();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A private field's value, read as the code under test holds it. */
    protected static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The game's activity: created, then initSdk and initGame, as the game calls them. */
    protected static Activity startGame() {
        // setup() creates, starts and resumes the activity before initSdk sees it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkBridge.getInstance().initSdk(activity);
        SdkBridge.getInstance().initGame();
        return activity;
    }

    /** The messages the game received, as method(args). */
    protected static List<String> messages() {
        // A logged "AdjustCallbackManager.onBindSuccess()" reads here as "onBindSuccess()".
        return logs("Unity", "AdjustCallbackManager.");
    }

    /** What the stand-in logged under the tag, less the prefix. */
    protected static List<String> logs(String tag, String prefix) {
        List<String> result = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) result.add(item.msg.substring(prefix.length()));
        }
        return result;
    }

    protected static List<String> tracked() {
        return logs("SensorsData", "track ");
    }

    /** Runs the main looper and waits for the HTTP threads until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep come to about 5 seconds before failing.
        for (int i = 0; i < 500; i++) {
            // HTTP threads post their answers to the main looper, so it is run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out; the game received " + messages());
    }

    protected static void awaitMessage(String message) throws InterruptedException {
        await(() -> messages().contains(message));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import adjust.service.ServiceManager;
import app.sdk.bridge.SdkBridge;
import stubs.backend.BackendStub;

/**
 * Plays the Unity game's part, as its activity does: starts the plug-in, hands it the GL surface and
 * the lifecycle, and prints every message the game receives and each call the example service gets.
 * Start it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        BackendStub.start();
        // a device always has an ANDROID_ID; Robolectric's has none until it is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-android-id");
        // Robolectric's setup() takes the activity through create, start and resume before the
        // plug-in is handed it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkBridge.getInstance().initSdk(activity);
        SdkBridge.getInstance().initGame();

        ServiceManager services = ServiceManager.getInstance();
        // The same order the game's activity uses: surface, then context, then create, start and
        // resume; each service gets the calls in this order.
        services.attachSurface(new GLSurfaceView(activity), activity);
        services.attach(activity);
        services.dispatchCreate();
        services.dispatchStart();
        services.dispatchResume();

        // lets the main looper and the HTTP calls finish
        for (int i = 0; i < 40; i++) {
            // Forty rounds of 50 ms wait about two seconds in all. idle runs the work posted to
            // the main thread, and the sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // These logs are read only after the wait, so anything that arrives later is not printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("game <- " + item.msg);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoggingService")) {
            System.out.println("service <- " + item.msg);
        }
    }
}

/*
 * Checks that ServiceManager builds the services listed in the project file from the given
 * context's assets and passes each dispatch call to them. The surface and context are handed over
 * before any lifecycle call, and the test reads LoggingService's tag to see which calls arrived.
 */
package adjust.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.sdk.bridge.GameTestBase;

public class ServiceManagerTest extends GameTestBase {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ServiceManager services = ServiceManager.getInstance();

    @Test
    public void servicesNamedInProjectJsonGetEveryCall() {
        // onSurfaceAttached is expected before attachContext, so the services already exist once
        // this call returns.
        services.attachSurface(new GLSurfaceView(activity), activity);
        services.attach(activity);
        services.dispatchCreate();
        services.dispatchStart();
        services.dispatchRestart();
        services.dispatchResume();
        services.dispatchPause();
        services.dispatchStop();
        services.dispatchDestroy();
        services.dispatchSaveState(new Bundle());
        services.dispatchRestoreState(new Bundle());
        services.dispatchNewIntent(new Intent());
        services.dispatchConfigurationChanged(new Configuration());
        services.dispatchActivityResult(1, 2, null);
        // The expected list matches the dispatch calls one to one and in the same order.
        // onActivityResult carries its two codes, and the null Intent is accepted.
        assertEquals(List.of("onSurfaceAttached", "attachContext", "onCreate", "onStart", "onRestart", "onResume",
                "onPause", "onStop", "onDestroy", "onSaveState", "onRestoreState", "onNewIntent",
                "onConfigurationChanged", "onActivityResult 1 2"), logs("LoggingService", ""));
    }

    @Test
    public void missingProjectJsonLeavesNoServices() {
        // The wrapper swaps in the system assets, which hold no project file.
        services.attachSurface(new GLSurfaceView(activity), new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        // With no services built, the dispatch reaches no one and nothing is logged.
        services.dispatchCreate();
        assertTrue(logs("LoggingService", "").isEmpty());
    }
}

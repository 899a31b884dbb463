/*
 * Provides a base Service in which every lifecycle hook does nothing, so a subclass overrides only
 * the hooks it needs. It stores the context passed to attachContext, and ServiceManager supplies
 * that context through attach. Subclasses must have a public no-argument constructor, because
 * ServiceManager creates them by reflection.
 */
package adjust.service.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public abstract class AbstractService implements Service {
    private Context context = null;

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    /**
     * This returns null until attachContext has been called.
     */
    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent newIntent) {

    }

    @Override
    public void onSaveState(Bundle ss) {

    }

    @Override
    public void onRestoreState(Bundle ss) {

    }

    /**
     * ServiceManager calls this once per load, right after it builds the service list in
     * attachSurface.
     */
    @Override
    public void onSurfaceAttached(GLSurfaceView glSurfaceView) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}

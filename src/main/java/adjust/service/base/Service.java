/*
 * Lists the callbacks that ServiceManager forwards to each loaded service, which mirror the
 * Android activity lifecycle, plus context attachment and GL surface attachment.
 */
package adjust.service.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface Service {
    void attachContext(Context context);

    void onCreate();

    void onDestroy();

    void onPause();

    void onStop();

    void onResume();

    void onStart();

    void onRestart();

    void onConfigurationChanged(Configuration configuration);

    void onNewIntent(Intent intent);

    void onSaveState(Bundle state);

    void onRestoreState(Bundle state);

    /**
     * This receives the GLSurfaceView that was passed to ServiceManager.attachSurface.
     */
    void onSurfaceAttached(GLSurfaceView glSurfaceView);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

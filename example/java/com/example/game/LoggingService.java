/*
 * Logs each call that ServiceManager passes to this service as an info line under the tag
 * "LoggingService", so a test can read back the exact order of the calls. Each override logs only
 * its own name. attachContext also runs the base class first, and onActivityResult adds the
 * request and result codes.
 */
package com.example.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import adjust.service.base.AbstractService;

/**
 * The game's example service, named in assets/project.json: it logs each call it gets under the
 * tag "LoggingService".
 */
public class LoggingService extends AbstractService {
    /**
     * Every entry uses the same tag, so reading the log by that tag returns only this service's
     * calls, in the order they came.
     */
    private static void log(String call) {
        Log.i("LoggingService", call);
    }

    @Override
    public void attachContext(Context context) {
        // Calling super first keeps AbstractService's own handling of the context; this override
        // only adds the log line.
        super.attachContext(context);
        log("attachContext");
    }

    @Override
    public void onSurfaceAttached(GLSurfaceView glSurfaceView) {
        log("onSurfaceAttached");
    }

    @Override
    public void onCreate() {
        log("onCreate");
    }

    @Override
    public void onStart() {
        log("onStart");
    }

    @Override
    public void onRestart() {
        log("onRestart");
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onStop() {
        log("onStop");
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
    }

    @Override
    public void onSaveState(Bundle ss) {
        log("onSaveState");
    }

    @Override
    public void onRestoreState(Bundle ss) {
        log("onRestoreState");
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        log("onNewIntent");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The codes are appended so a caller can check them. For example,
        // dispatchActivityResult(1, 2, null) logs "onActivityResult 1 2". The Intent is never
        // read, so a null one is accepted.
        log("onActivityResult " + requestCode + " " + resultCode);
    }
}

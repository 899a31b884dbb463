/*
 * Passes Android activity lifecycle events to a list of services built from the asset
 * project.json. attachSurface stores the context, then loads the services by reading the
 * "serviceClassPath" array of class names and creating each one through its no-argument
 * constructor. It then tells each service about the GL surface. Each dispatch method loops over
 * that list in asset order. The list is null until loadServices runs, so attachSurface or
 * loadServices must come before attach or any dispatch.
 */
package adjust.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import adjust.service.base.AbstractService;

public class ServiceManager {
    /**
     * This stays null until loadServices runs, and each load replaces it with freshly built
     * instances.
     */
    private List<AbstractService> services;

    private Context context = null;


    private static ServiceManager instance;

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * The context given here replaces the stored one and is pushed to every service that has
     * already been loaded.
     */
    public void attach(Context context) {
        this.context = context;
        for (AbstractService obj : services) {
            obj.attachContext(context);
        }
    }

    public void loadServices() {
        ArrayList<AbstractService> srvs = new ArrayList<>();
        try {
            // If the asset cannot be read, this gives an empty string. The JSONObject constructor
            // then throws, and the catch leaves an empty service list.
            String stringJson = readAsset(context, "project.json");
            JSONObject jsonMain = new JSONObject(stringJson);
            JSONArray names = jsonMain.getJSONArray("serviceClassPath");
            if (names == null) {
                return;
            }
            for (int i = 0, j = names.length(); i < j; i++) {
                String name = names.getString(i);
                // The class must exist and must extend AbstractService. If a name fails, the loop
                // stops, but services built before it are kept. For example, if the third name
                // fails, two services are kept.
                Class<?> cls = Class.forName(name);
                AbstractService obj = (AbstractService) cls.newInstance();
                srvs.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is replaced even when a failure left it partly filled.
        services = srvs;
    }

    public void dispatchCreate() {
        for (AbstractService obj : services) {
            obj.onCreate();
        }
    }

    public void dispatchDestroy() {
        for (AbstractService obj : services) {
            obj.onDestroy();
        }
    }

    public void dispatchPause() {
        for (AbstractService obj : services) {
            obj.onPause();
        }
    }

    public void dispatchStop() {
        for (AbstractService obj : services) {
            obj.onStop();
        }
    }

    public void dispatchResume() {
        for (AbstractService obj : services) {
            obj.onResume();
        }
    }

    public void dispatchStart() {
        for (AbstractService obj : services) {
            obj.onStart();
        }
    }

    public void dispatchRestart() {
        for (AbstractService obj : services) {
            obj.onRestart();
        }
    }

    public Context getContext() {
        return context;
    }

    private String readAsset(Context context, String fileName) {
        StringBuilder buf = new StringBuilder();
        AssetManager manager = context.getAssets();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open(fileName)))) {

            String line;
            // Lines are joined without line breaks, which is harmless for JSON but would merge the
            // text of any line-based format.
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error discards any partial text, so callers get an empty string instead of
            // truncated content.
            buf.delete(0, buf.length());
        }
        return buf.toString().trim();
    }

    public void dispatchSaveState(Bundle ss) {
        for (AbstractService obj : services) {
            obj.onSaveState(ss);
        }
    }

    public void attachSurface(GLSurfaceView glSurfaceView, Context context) {
        // The context must be stored before loadServices, because readAsset reads it through
        // getAssets.
        this.context = context;
        loadServices();
        for (AbstractService obj : services) {
            obj.onSurfaceAttached(glSurfaceView);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (AbstractService obj : services) {
            obj.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchNewIntent(Intent intent) {
        for (AbstractService obj : services) {
            obj.onNewIntent(intent);
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        for (AbstractService obj : services) {
            obj.onConfigurationChanged(newConfig);
        }
    }

    public void dispatchRestoreState(Bundle ss) {
        for (AbstractService obj : services) {
            obj.onRestoreState(ss);
        }
    }
}

package app.sdk.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps one full-size transparent layer on top of the game's content root, for views laid over the
 * game.
 */
public class AdOverlayManager {
    private static AdOverlayManager instance;

    private FrameLayout overlay;

    private AdOverlayManager() {
    }

    public static AdOverlayManager getInstance() {
        if (instance == null) {
            synchronized (AdOverlayManager.class) {
                // Checked again inside the lock, so two threads that race here still create a
                // single manager.
                if (instance == null) instance = new AdOverlayManager();
            }
        }
        return instance;
    }

    /**
     * Adds the layer once per root; a root that already holds it is left as it is.
     */
    public void attach(Activity activity, ViewGroup root) {
        // A root that already holds the layer is left alone. Any other root gets a new layer, and
        // the old layer stays where it was.
        if (overlay != null && overlay.getParent() == root) {
            return;
        }
        overlay = new FrameLayout(activity);
        // Transparent, so the game shows through wherever no view covers it.
        overlay.setBackgroundColor(Color.TRANSPARENT);
        // Added last, so it draws above root's earlier children; views added to root afterwards
        // draw above it.
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

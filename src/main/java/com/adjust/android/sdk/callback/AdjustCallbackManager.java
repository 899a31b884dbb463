package com.adjust.android.sdk.callback;

import com.unity3d.player.UnityPlayer;

/**
 * Answers the game: each callback becomes a Unity message to the game object named after this
 * class.
 */
public class AdjustCallbackManager {
    /**
     * Must match the name of the game object in the Unity scene exactly, or the game never
     * receives the message.
     */
    private static final String GAME_OBJECT = "AdjustCallbackManager";
    private static AdjustCallbackManager instance;

    private AdjustCallbackManager() {
    }

    public static AdjustCallbackManager getInstance() {
        if (instance == null) {
            synchronized (AdjustCallbackManager.class) {
                if (instance == null) instance = new AdjustCallbackManager();
            }
        }
        return instance;
    }

    public void callbackToGame(String method, String args) {
        // UnitySendMessage takes only strings, so every callback's arguments travel as one string.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, args);
    }
}

// Stand-in for the Unity engine's UnityPlayer: only the message call the library makes to the game.
// Each message is logged as obj.method(msg) under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + "(" + msg + ")");
    }
}

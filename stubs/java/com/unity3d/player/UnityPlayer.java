// Stand-in for the Unity engine's player: no engine here, so a message to the game is logged
// (tag "Unity") instead of being delivered to a game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}

package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player: the view the game draws in, and the way back to Unity's scripts.
 * Each message is logged under the tag "Unity" as GameObject.method(message).
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs, where Unity delivers the message to the object's script.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}

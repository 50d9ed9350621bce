/*
 * Stand-in for the Unity player (the engine is not rebuilt here): a plain view where the game
 * would render, and UnitySendMessage, which records each message the app sends to the game so
 * that a run can show it.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Each message as "object.method(text)", in the order sent. */
    public static final List<String> sent = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(20, 110, 60));
        TextView label = new TextView(context);
        label.setText("Unity game");
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Delivers nothing here, only lists, logs and prints; Unity calls the named method on the
     * named GameObject.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        sent.add(line);
        Log.i("UnityPlayer", line);
        System.out.println("to game: " + line);
    }
}

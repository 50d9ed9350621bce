/*
 * Abstract launcher activity: onCreate shows a solid-colour view, then posts startUp, so the
 * choice between the two abstract callbacks runs after onCreate returns.
 */
package com.common.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.common.common.UserApp;

/**
 * The splash: shows a plain screen, runs the start-up work, then hands over to the game through
 * initSuccess() or initFail().
 */
public abstract class BaseStartAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = new View(this);
        splash.setBackgroundColor(Color.rgb(30, 60, 120));
        setContentView(splash);
        // Posting to the main looper delays startUp to a later message, after onCreate has
        // finished, so subclasses never get the callbacks during creation.
        new Handler(Looper.getMainLooper()).post(this::startUp);
    }

    private void startUp() {
        // curApp is set in UserApp.onCreate, which runs before any activity is created, so null
        // here means the Application is not a UserApp.
        if (UserApp.curApp() != null) {
            initSuccess();
        } else {
            initFail();
        }
    }

    public abstract void initFail();

    public abstract void initSuccess();
}

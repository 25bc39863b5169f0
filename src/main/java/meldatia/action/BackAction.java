/*
 * Sends the screen a made-up Back key-up first; it falls back to onBackPressed only when onKeyUp
 * returns false, meaning the key was not handled.
 */
package meldatia.action;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Does what the Back key does on the screen: its own Back handling (onKeyUp) if it has one, else
 * onBackPressed().
 */
public class BackAction extends Action {
    protected Activity activity;

    public BackAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean execute() {
        if (!activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
            activity.onBackPressed();
        return true;
    }
}

/*
 * The Intent is built once, in the constructor, and each builder call adds an extra or a flag to
 * it, so the calls add up. execute starts that Intent from the context it is given.
 */
package meldatia.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Opens another screen, with extras; optionally for a result, without animation, or in place of
 * an older instance of that screen.
 */
public class GoAction extends ContextAction {
    protected Intent intent;
    protected int requestCode = -1;

    public GoAction(Context context, Class<? extends Activity> target) {
        super(context);
        intent = new Intent(context, target);
    }

    /** value: a String, number, boolean or other Serializable. */
    public GoAction addBundleObject(String key, Object value) {
        // A value that is not Serializable makes this cast throw ClassCastException.
        intent.putExtra(key, (Serializable) value);
        return this;
    }

    /** An older instance of the target screen in the task is closed instead of kept below. */
    public GoAction removeOldFace() {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return this;
    }

    public GoAction cancelAnimation() {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return this;
    }

    /** Starts the screen for a result with this request code (the context must be an Activity). */
    public GoAction setSubTask(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public boolean execute(Context c) {
        // requestCode defaults to -1, so without setSubTask the screen starts normally; with a
        // code of 0 or more, c must be an Activity or the cast throws.
        if (requestCode >= 0)
            ((Activity) c).startActivityForResult(intent, requestCode);
        else
            c.startActivity(intent);
        return true;
    }
}

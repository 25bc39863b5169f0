/*
 * Made with no context of its own; run with a null or non-Activity context, it does nothing, and
 * it always returns true.
 */
package meldatia.action;

import android.app.Activity;
import android.content.Context;

/**
 * Closes the screen. As a dialog button (AlertAction) it closes the screen showing the dialog.
 */
public class FinishAction extends ContextAction {

    public FinishAction(String caption) {
        super(null, caption);
    }

    @Override
    public boolean execute(Context c) {
        if (c instanceof Activity)
            ((Activity) c).finish();
        return true;
    }
}

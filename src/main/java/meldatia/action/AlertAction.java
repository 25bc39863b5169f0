/*
 * Builds and shows a new AlertDialog each time it runs, using the Context given to
 * execute(Context), and wraps each button's Action in a listener made by onClick.
 */
package meldatia.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and up to two buttons captioned after their actions; a click
 * runs the action. An action without a context of its own (FinishAction) gets the dialog's.
 */
public class AlertAction extends ContextAction {
    protected String title, message;
    protected Action yes, no;

    public AlertAction(Context context) {
        super(context);
    }

    public AlertAction setData(String title, String message, Action yes, Action no) {
        this.title = title;
        this.message = message;
        this.yes = yes;
        this.no = no;
        return this;
    }

    @Override
    public boolean execute(Context c) {
        AlertDialog.Builder b = new AlertDialog.Builder(c).setTitle(title).setMessage(message);
        // A null yes or no leaves that button out, so when both are null the dialog has no
        // buttons.
        if (yes != null)
            b.setPositiveButton(yes.getCaption(), onClick(c, yes));
        if (no != null)
            b.setNegativeButton(no.getCaption(), onClick(c, no));
        b.show();
        return true;
    }

    private static DialogInterface.OnClickListener onClick(final Context c, final Action a) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The context is filled in only when it is missing, and it stays set on the
                // action, so later runs of that same action also use this dialog's context.
                if (a instanceof ContextAction && ((ContextAction) a).context == null)
                    ((ContextAction) a).context = c;
                a.execute();
            }
        };
    }
}

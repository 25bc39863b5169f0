/*
 * Base of the actions that need a Context. The context given at construction may be null, as in
 * FinishAction, in which case AlertAction fills it in before running the action. args stays null
 * until setArgs is called.
 */
package meldatia.action;

import android.content.Context;

/**
 * An action that works with a Context; execute() runs execute(context). Arguments handed in by
 * the runner (e.g. a broadcast's extras) are read with getArgs().
 */
public abstract class ContextAction extends Action {
    protected Context context;
    protected Object[] args;

    public ContextAction(Context context) {
        this(context, null);
    }

    public ContextAction(Context context, String caption) {
        super(caption);
        this.context = context;
    }

    public abstract boolean execute(Context c);

    @Override
    public boolean execute() {
        return execute(context);
    }

    public ContextAction setArgs(Object... args) {
        this.args = args;
        return this;
    }

    public Object[] getArgs() {
        return args;
    }
}

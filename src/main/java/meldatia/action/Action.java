/*
 * Base of all the action types: subclasses override execute, and concat chains two actions under
 * the first one's caption.
 */
package meldatia.action;

/**
 * A piece of work run by a button or a dialog choice. A bare Action does nothing and returns true,
 * so as a dialog button it only closes the dialog.
 */
public class Action {
    protected String caption;

    public Action() {
    }

    public Action(String caption) {
        this.caption = caption;
    }

    public boolean execute() {
        return true;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Returns an action that runs this one, then next. Its result is this action's result.
     */
    public Action concat(final Action next) {
        return new Action(caption) {
            @Override
            public boolean execute() {
                // next runs even when this action returns false, and next's own result is dropped.
                boolean done = Action.this.execute();
                next.execute();
                return done;
            }
        };
    }
}

/*
 * Base for background work: a subclass does the work in execute(Context), stores what it gets with
 * setResult, and receives it in afterExecution on the main thread. The builder methods set up the
 * loading box before execute() is called.
 */
package meldatia.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs execute(Context) on a background thread, then afterExecution(result) on the main thread.
 * Unless silence() is called, a loading box shows meanwhile.
 */
public abstract class AsyncAction<T> extends ContextAction {
    protected T result;
    protected boolean silent;
    protected String loadingMessage = "加载中…";

    public AsyncAction(Context context) {
        super(context);
    }

    public void setResult(T result) {
        this.result = result;
    }

    public abstract void afterExecution(T result);

    /** No loading box. */
    public AsyncAction<T> silence() {
        silent = true;
        return this;
    }

    /** A loading box shows while the work runs; its text is set with message(). */
    public AsyncAction<T> customizeLoadingBox() {
        silent = false;
        return this;
    }

    public AsyncAction<T> message(String message) {
        loadingMessage = message;
        return this;
    }

    @Override
    public boolean execute() {
        // When not silent, the box is made from context and shown at once, so execute() must be
        // called on the main thread; it is indeterminate and not cancelable.
        final ProgressDialog box = silent ? null : ProgressDialog.show(context, null, loadingMessage, true, false);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    execute(context);
                } finally {
                    main.post(new Runnable() {
                        public void run() {
                            if (box != null && box.isShowing())
                                box.dismiss();
                            afterExecution(result);
                        }
                    });
                }
            }
        }.start();
        return true;
    }
}

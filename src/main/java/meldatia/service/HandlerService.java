/*
 * Runs repeated background work in a service. onCreate starts a HandlerThread, onStartCommand
 * posts task once, and task posts itself again after each run for as long as getServiceInterval is
 * positive. onDestroy removes the pending task and stops the thread.
 */
package meldatia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import meldatia.data.DataAgent;

/**
 * A service that, when started, runs execute() on its own thread, again every getServiceInterval()
 * ms while that is above 0, and otherwise stops itself after the run.
 */
public abstract class HandlerService extends Service {
    protected HandlerThread thread;
    protected Handler handler;
    /**
     * Set on the main thread in onStartCommand and cleared on the worker thread, hence volatile.
     * It keeps a repeated start from posting a second chain of runs.
     */
    protected volatile boolean running;
    protected DataAgent data;

    protected final Runnable task = new Runnable() {
        public void run() {
            // Only RuntimeException is logged and swallowed, so a failing run still schedules the
            // next one; an Error still ends the thread.
            try {
                execute();
            } catch (RuntimeException ex) {
                Log.e("meldatia", null, ex);
            }
            // Read after every run, so a subclass can change the interval between runs, or stop by
            // returning 0.
            long interval = getServiceInterval();
            if (interval > 0)
                handler.postDelayed(this, interval);
            else {
                running = false;
                stopSelf();
            }
        }
    };

    /** The work of one run, done off the main thread. */
    protected abstract boolean execute();

    /** Milliseconds between runs; 0 or less: one run, then the service stops. */
    protected long getServiceInterval() {
        return 0;
    }

    public DataAgent getData() {
        if (data == null)
            data = new DataAgent(this);
        return data;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            handler.post(task);
        }
        // Not sticky: if the process is killed, the service is not recreated until it is started
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(task);
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }
}

/*
 * Activity base class for the app's screens. Preferences are made on first use. Receivers made by
 * registerBundledAction are kept in a list and all unregistered in onDestroy. ObserverTargets are
 * kept one per key, so Components that register through getObserverTarget and events sent through
 * notifyEvent meet at the same instance.
 */
package meldatia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meldatia.action.Action;
import meldatia.action.ContextAction;
import meldatia.data.DataAgent;
import meldatia.view.fragment.DataEvent;
import meldatia.view.fragment.ObserverTarget;

/**
 * Base screen: preferences through getData(), broadcasts bound to actions, click actions, and
 * events passed to the Components that watch them.
 */
public class Face extends FragmentActivity {

    private DataAgent data;
    /**
     * One target per key, created on the first request from either side.
     */
    private final Map<String, ObserverTarget> targets = new HashMap<String, ObserverTarget>();
    /**
     * Holds every receiver registered here, so onDestroy can unregister each one exactly once.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    /** The app's preferences; usable before super.onCreate. */
    public DataAgent getData() {
        if (data == null)
            data = new DataAgent(this);
        return data;
    }

    /**
     * Runs the action on each broadcast of the given action name, with the intent's extras as
     * getArgs()[0]. Only this app's broadcasts are heard; the receiver lives until onDestroy.
     */
    public void registerBundledAction(String action, final ContextAction a) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The same ContextAction serves every broadcast, with its args replaced each time;
                // onReceive runs on the main thread.
                a.setArgs(intent.getExtras());
                a.execute();
            }
        };
        // The form of registerReceiver that takes this flag is used from API 33 on; older versions
        // get the plain form.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, new IntentFilter(action));
        // Registering the same action twice adds a second receiver, and the action then runs twice
        // per broadcast.
        receivers.add(receiver);
    }

    /** A click on the view runs the action. */
    public <V extends View> V setButtonEvent(V view, final Action a) {
        // Replaces any click listener the view already had. The view is returned so the call can
        // sit inside an add call.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.execute();
            }
        });
        return view;
    }

    /** The target the Components watching key register with. */
    public ObserverTarget getObserverTarget(String key) {
        ObserverTarget target = targets.get(key);
        if (target == null) {
            target = new ObserverTarget(key);
            targets.put(key, target);
        }
        return target;
    }

    /** Tells the Components watching the event's key. */
    public void notifyEvent(DataEvent event) {
        // Creates the target when nobody has asked for it yet, so an event with no watchers goes
        // nowhere.
        ObserverTarget target = getObserverTarget(event.getKey());
        target.dirty();
        target.notifyObservers(event);
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered here rather than when the screen pauses, so they also hear
        // broadcasts while the screen is in the background.
        for (BroadcastReceiver receiver : receivers)
            unregisterReceiver(receiver);
        receivers.clear();
        super.onDestroy();
    }
}

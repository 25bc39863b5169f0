/*
 * A fragment that keeps a key-value map for its content, builds vertical layouts through
 * LayoutMaker, and subscribes to observables that the hosting activity keeps per key. watchEvent
 * records the host and each key. When one of those observables notifies, update moves to the UI
 * thread and calls onDataEvent, which subclasses override. onDetach unsubscribes every recorded
 * key, so a detached fragment receives no more events. watchEvent must therefore be called while
 * the fragment is attached.
 */
package meldatia.view.fragment;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import meldatia.view.Face;
import meldatia.view.LayoutMaker;

/**
 * A page of a screen, built with a LayoutMaker, given values through addKeyValue, and told of the
 * hosting Face's events it watches.
 */
public class Component extends Fragment implements Observer {

    protected Map<String, Object> valueMap = new HashMap<String, Object>();
    /**
     * Keys passed to watchEvent, in call order; onDetach walks this list to unsubscribe, and a key
     * watched twice appears twice.
     */
    private final List<String> watched = new ArrayList<String>();
    private Face host;

    public Component addKeyValue(String key, Object value) {
        valueMap.put(key, value);
        return this;
    }

    /** A maker over a new vertical layout, in design units of a 640-wide screen. */
    public LayoutMaker createLayoutMaker() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutMaker maker = new LayoutMaker(getActivity(), layout, false);
        maker.setDrawableDesignWidth(getActivity(), 640);
        return maker;
    }

    /** From now until detached, events of this key sent by the hosting Face reach onDataEvent. */
    public void watchEvent(String key) {
        // The fragment must be attached to an activity that is a Face, or this cast throws; later
        // notifications reach the host stored here.
        host = (Face) getActivity();
        host.getObserverTarget(key).addObserver(this);
        watched.add(key);
    }

    public void onDataEvent(DataEvent event, boolean isFromSelf) {
    }

    @Override
    public void update(Observable target, final Object event) {
        // update runs on whichever thread called notifyObservers, so the event is posted to the UI
        // thread; isFromSelf is always false on this path.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDataEvent((DataEvent) event, false);
            }
        });
    }

    @Override
    public void onDetach() {
        // Each key's observable is fetched again from the host, so this relies on host having been
        // set by watchEvent whenever the list is non-empty.
        for (String key : watched)
            host.getObserverTarget(key).deleteObserver(this);
        watched.clear();
        super.onDetach();
    }
}

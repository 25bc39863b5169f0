/*
 * Observable tagged with a string key; dirty() only flags a change, without notifying observers.
 */
package meldatia.view.fragment;

import java.util.Observable;

public class ObserverTarget extends Observable {
	protected String key;

	public ObserverTarget(String key) {
		this.key = key;
	}

	/**
	 * Observers hear nothing until notifyObservers is called after this.
	 */
	public void dirty() {
		setChanged();
	}

}

/*
 * Gives subclasses one PropertyChangeSupport with this model as the event source. Subclasses fire
 * events through the protected field, and outside code registers listeners per property name
 * through these methods.
 */
package com.dordadex.rsap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A model whose property changes reach the registered listeners.
 */
public class ObservableModel {
	protected final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.removePropertyChangeListener(propertyName, listener);
	}
}

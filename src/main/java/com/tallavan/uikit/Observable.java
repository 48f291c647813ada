/*
 * Keeps a list of observers for a value and calls each one's valueChanged with this object, once
 * on registration and again on every fireChangeEvent; clones start with an empty observer list.
 */
package com.tallavan.uikit;

import java.util.LinkedList;

/**
 * implements Variable; Generic observable class
 */
public abstract class Observable implements Variable, Cloneable {

    private LinkedList<VariableObserver> m_Observers = new LinkedList<VariableObserver>();

    @Override
    public void addObserver(VariableObserver listener) {
	m_Observers.add(listener);
	listener.valueChanged(this);
    }

    @Override
    public void removeObserver(VariableObserver listener) {
	m_Observers.remove(listener);
    }

    @Override
    public void fireChangeEvent() {
	for (final VariableObserver listener : m_Observers) {
	    listener.valueChanged(this);
	}
    }

    @Override
    public Observable clone() {
	try {
	    final Observable c = (Observable) super.clone();
	    // Without a fresh list the clone would share and notify the original's observers.
	    c.m_Observers = new LinkedList<VariableObserver>();
	    return c;
	} catch (final CloneNotSupportedException e) {

	}
	return null;
    }
}

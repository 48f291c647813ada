/*
 * Holds one value, optionally limited to a fixed set of allowed values, and notifies the inherited
 * observers after each successful setValue.
 */
package com.tallavan.uikit;

import java.util.List;

/**
 * class; A basic class implementing a variable that can retain a value and
 * notify any attached observers of any changes to its value
 */
public class SimpleVariable extends Observable {
    private Object m_Value;

    private Object[] m_ValidValues;

    public SimpleVariable(Object value) {
	validate(value);
	m_Value = value;
    }

    public SimpleVariable(Object value, List validValues) {
	validate(value);
	m_Value = value;
	m_ValidValues = new Object[validValues.size()];
	int i = 0;
	for (Object v : validValues) {
	    m_ValidValues[i++] = v;
	}
    }

    public SimpleVariable(Object value, Object... validValues) {
	validate(value);
	m_Value = value;
	m_ValidValues = validValues;
    }

    @Override
    public void validate(Object value) {
	boolean found = false;
	// A null list means no restriction, so every value passes.
	if (m_ValidValues != null) {
	    for (int i = 0; i < m_ValidValues.length; i += 1) {
		Object t = m_ValidValues[i];
		// Because && binds before ||, this matches by equals for non-null entries or by identity,
		// so a null entry allows a null value; e.g. valid values {1, null} accept null but reject
		// 2.
		if (t != null && t.equals(value) || t == value) {
		    found = true;
		    break;
		}
	    }
	    if (!found) {
		throw new IllegalArgumentException("Invalid value: " + value);
	    }
	}
    }

    @Override
    public synchronized void setValue(Object value) {
	validate(value);
	m_Value = value;
	fireChangeEvent();
    }

    @Override
    public synchronized Object getValue() {
	return m_Value;
    }
}

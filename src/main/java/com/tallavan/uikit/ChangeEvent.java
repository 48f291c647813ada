/*
 * Immutable event that carries only the object whose state changed.
 */
package com.tallavan.uikit;

public class ChangeEvent {
	private Object m_Source;
	
	public ChangeEvent(Object src) {
		m_Source = src;
	}
	
	public Object getSource() {
		return m_Source;
	}

}

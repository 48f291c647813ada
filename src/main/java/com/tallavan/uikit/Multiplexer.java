/*
 * Variable-like view that forwards reads, writes and validation to whichever Variable getVariable
 * picks for the current value of the watched variable. Until that variable first changes, no
 * target is chosen, so reads return null and writes are ignored.
 */
package com.tallavan.uikit;

public abstract class Multiplexer extends Observable {
	private Variable m_Variable = null;
	public Object getValue() {
		if (m_Variable == null)
			return null;
		return m_Variable.getValue();
	}
	
	public void setValue(Object x) {
		if (m_Variable == null)
			return;
		m_Variable.setValue(x);
	}
	
	protected abstract Variable getVariable(Variable var);
	
	public Multiplexer(final Variable var) {
		var.addObserver(new VariableObserver() {
			// A single proxy instance is kept so the same observer can be removed from the
			// previous target before it is attached to the next one.
			final VariableObserver proxy = new VariableObserver() {
				public void valueChanged(Variable var) {
					fireChangeEvent();
				}
			};
			public void valueChanged(Variable v2) {
				if (m_Variable != null)
					m_Variable.removeObserver(proxy);

				// Re-selecting on each change moves the subscription, so only the current target's
				// changes fire events; a null target still fires one event so observers see the
				// switch to null.
				m_Variable = getVariable(var);
				
				if (m_Variable != null)
					m_Variable.addObserver(proxy);
				else
					fireChangeEvent();
			}
		});
	}

	public void validate(Object x) {
		if (m_Variable != null)
			m_Variable.validate(x);
	}
}

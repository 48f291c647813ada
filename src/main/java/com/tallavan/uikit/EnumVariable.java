/*
 * Variable holding an enum constant, optionally limited to a set of allowed constants.
 */
package com.tallavan.uikit;

import java.util.EnumSet;

public class EnumVariable<E extends Enum<E>> extends SimpleVariable {
	private EnumSet<E> m_ValidValues;
	public EnumVariable(E value) {
		super(value);
	}
	
	public EnumVariable(E value, EnumSet<E> validValues) {
		super(value);
		m_ValidValues = validValues;
	}

	public void setValue(Object object) {
		// Without a set, any value is accepted; with one, a value outside the set, including one
		// that is not an enum of that type, throws before the base setter runs.
		if (m_ValidValues != null && !m_ValidValues.contains(object))
			throw new IllegalArgumentException("Illegal value: " + object);

		super.setValue(object);
	}
	
}

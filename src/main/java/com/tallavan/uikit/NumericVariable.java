/*
 * Variable holding a Number with an inclusive minimum and maximum, which validate enforces and the
 * typed accessors read back.
 */
package com.tallavan.uikit;

public class NumericVariable extends SimpleVariable {
	private Number m_MinValue;
	private Number m_MaxValue;
	
	public NumericVariable(Number x) {
		super(x);

		// Default bounds are the full range of the boxed type; for Float and Double the minimum is
		// minus MAX_VALUE, because their MIN_VALUE is the smallest positive number. Any other
		// Number type leaves both bounds null, and then no range check runs.
		if (x instanceof Byte) {
			m_MinValue = Byte.MIN_VALUE;
			m_MaxValue = Byte.MAX_VALUE;
		}
		if (x instanceof Short) {
			m_MinValue = Short.MIN_VALUE;
			m_MaxValue = Short.MAX_VALUE;
		}
		if (x instanceof Integer) {
			m_MinValue = Integer.MIN_VALUE;
			m_MaxValue = Integer.MAX_VALUE;
		}
		if (x instanceof Long) {
			m_MinValue = Long.MIN_VALUE;
			m_MaxValue = Long.MAX_VALUE;
		}
		if (x instanceof Float) {
			m_MinValue = -Float.MAX_VALUE;
			m_MaxValue = Float.MAX_VALUE;
		}
		if (x instanceof Double) {
			m_MinValue = -Double.MAX_VALUE;
			m_MaxValue = Double.MAX_VALUE;
		}
	}
	
	public NumericVariable(Number x, Number minValue, Number maxValue) {
		super(x);
		m_MinValue = minValue;
		m_MaxValue = maxValue;
	}
	
	public void validate(Object object) {
		// Base validation runs first, then the type check, and then both bounds are compared as
		// doubles, e.g. with bounds 0 and 10 a value of 12 throws the too-large message.
		super.validate(object);
		
		if (!(object instanceof Number)) {
			throw new InvalidValueException("Value " + object + " is not number");
		}

		double value = ((Number) object).doubleValue();
		
		if (m_MinValue != null)
			if (value < m_MinValue.doubleValue())
				throw new InvalidValueException("Value " + object + " is too small, minimum allowed is " + m_MinValue);

		if (m_MaxValue != null)
			if (value > m_MaxValue.doubleValue())
				throw new InvalidValueException("Value " + object + " is too large, maximum allowed is " + m_MaxValue);
	}

	/**
	 * Each accessor converts the current value with the matching Number method, so narrowing
	 * follows Java's rules, e.g. an Integer 300 gives byteValue 44.
	 */
	public byte byteValue() {
		return ((Number) getValue()).byteValue();
	}

	public short shortValue() {
		return ((Number) getValue()).shortValue();
	}
	
	public int intValue() {
		return ((Number) getValue()).intValue();
	}

	public long longValue() {
		return ((Number) getValue()).longValue();
	}
	
	public float floatValue() {
		return ((Number) getValue()).floatValue();
	}
	
	public double doubleValue() {
		return ((Number) getValue()).doubleValue();
	}
}

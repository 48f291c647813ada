/*
 * Stores a whole number in a Variable, clamping every constructor value and every setValue input
 * into [min, max].
 */
package jApp;

/**
 * A Variable holding a Long kept within [min, max]; numbers and numeric text are converted.
 */
public class LongVariable extends Variable {
    private final long m_Min;
    private final long m_Max;

    public LongVariable(long value) {
        this(value, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public LongVariable(long value, long min, long max) {
        // The value is clamped before the superclass sees it: 15 with range [0, 10] is stored as
        // 10.
        super(Math.max(min, Math.min(max, value)));
        m_Min = min;
        m_Max = max;
    }

    @Override
    public void setValue(Object value) {
        long v;
        // Double and Float are rounded: 2.5 becomes 3, -2.5 becomes -2. Null counts as 0, and text
        // that doesn't parse throws NumberFormatException.
        if (value instanceof Double || value instanceof Float)
            v = Math.round(((Number) value).doubleValue());
        else if (value instanceof Number)
            v = ((Number) value).longValue();
        else if (value == null)
            v = 0;
        else
            v = Math.round(Double.parseDouble(value.toString().trim()));
        super.setValue(Math.max(m_Min, Math.min(m_Max, v)));
    }

    public int intValue() {
        return ((Number) getValue()).intValue();
    }
}

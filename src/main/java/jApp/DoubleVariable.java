/*
 * Holds a Double clamped to the range given at construction; every value set is converted to a
 * number first and then clamped.
 */
package jApp;

/**
 * A Variable holding a Double kept within [min, max]; numbers and numeric text are converted.
 */
public class DoubleVariable extends Variable {
    private final double m_Min;
    private final double m_Max;

    public DoubleVariable() {
        this(0);
    }

    public DoubleVariable(double value) {
        this(value, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public DoubleVariable(double value, double min, double max) {
        // Clamps with the parameters, since m_Min and m_Max are still unassigned while super runs.
        super(Math.max(min, Math.min(max, value)));
        m_Min = min;
        m_Max = max;
    }

    @Override
    public void setValue(Object value) {
        // With range [0, 10], the string " 12 " parses to 12.0 and is stored as 10.0. Null becomes
        // 0 and text that is not a number throws NumberFormatException.
        double v = value instanceof Number ? ((Number) value).doubleValue()
                : value == null ? 0 : Double.parseDouble(value.toString().trim());
        super.setValue(Math.max(m_Min, Math.min(m_Max, v)));
    }
}

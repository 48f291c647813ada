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
        super(Math.max(min, Math.min(max, value)));
        m_Min = min;
        m_Max = max;
    }

    public void setValue(double value) {
        super.setValue(Math.max(m_Min, Math.min(m_Max, value)));
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Number)
            setValue(((Number) value).doubleValue());
        else if (value == null)
            setValue(0d);
        else
            setValue(Double.parseDouble(value.toString().trim()));
    }
}

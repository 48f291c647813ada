package jApp;

/**
 * Measurement units. Lengths are held in 1/72 inch (the unit of java.awt.print.Paper),
 * angles in radians, zoom factors as fractions and resolutions in dots per inch.
 */
public enum Unit {
    MM("mm", 72.0 / 25.4),
    INCH("inch", 72.0),
    DEG("\u00b0", Math.PI / 180.0),
    PERCENT("%", 0.01),
    DPI("dpi", 1.0);

    private final String m_Name;
    private final double m_Factor;

    Unit(String name, double factor) {
        m_Name = name;
        m_Factor = factor;
    }

    public String getName() {
        return m_Name;
    }

    /** value in this unit -> internal value */
    public double convertFrom(double value) {
        return value * m_Factor;
    }

    /** internal value -> value in this unit */
    public double convertTo(double value) {
        return value / m_Factor;
    }

    /** The unit with this name; null when there is none. */
    public static Unit getUnit(String name) {
        for (Unit unit : values())
            if (unit.m_Name.equalsIgnoreCase(name))
                return unit;
        return null;
    }
}

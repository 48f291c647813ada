/*
 * Checks that each Unit converts between its own measure and the internal one, the point at 72 to
 * the inch for lengths and the radian for angles, and that every unit is found again by its name.
 */
package jApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class UnitTest {
    private static final double EPS = 1e-9;

    @Test
    public void lengthsAreHeldInPoints() {
        assertEquals(72.0, Unit.INCH.convertFrom(1), EPS);
        // 25.4 mm is one inch, so it converts to 72 points; likewise 297 mm gives 297 / 25.4 × 72
        // points.
        assertEquals(72.0, Unit.MM.convertFrom(25.4), EPS);
        assertEquals(25.4, Unit.MM.convertTo(Unit.INCH.convertFrom(1)), EPS);
        // A4 in points, as java.awt.print.Paper holds it
        assertEquals(841.8897637795277, Unit.MM.convertFrom(297), 1e-6);
    }

    @Test
    public void anglesPercentAndResolution() {
        assertEquals(Math.PI / 4, Unit.DEG.convertFrom(45), EPS);
        assertEquals(180.0, Unit.DEG.convertTo(Math.PI), EPS);
        assertEquals(150.0, Unit.PERCENT.convertTo(1.5), EPS);
        assertEquals(72.0, Unit.DPI.convertFrom(72.0), EPS);
    }

    @Test
    public void lookUpByName() {
        for (Unit unit : Unit.values())
            assertSame(unit, Unit.getUnit(unit.getName()));
        assertSame(Unit.MM, Unit.getUnit("mm"));
        assertNull(Unit.getUnit("furlong"));
    }
}

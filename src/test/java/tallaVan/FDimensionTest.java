package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;

import jApp.Point2d;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.Dash;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TextPrimitive;

/** The dimension tools on the Draw toolbar, picked shapes held with P, and the Dimension Parameters dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FDimensionTest {
    /**
     * About 2.835 world units per millimetre.
     */
    static final double MM = 72 / 25.4; // world units are points, dimensions show mm
    @ClassRule
    public static final ToolDriver d = new ToolDriver();
    static LineShape line, line2;
    static CircleShape circle;
    static ArcShape arc;

    /**
     * In mm: line from (0,0) to (40,30), 50 long; line2 30 long along negative x; circle radius 10
     * at (80,20); quarter arc radius 15 at (80,60).
     */
    @BeforeClass
    public static void open() throws Exception {
        AppFixture.onEdt(() -> {
            d.view.setView(p(40, 40), 4, 0);
            line = new LineShape(d.doc.getLineStyle());
            line.addPoint(p(0, 0));
            line.addPoint(p(40, 30));
            line2 = new LineShape(d.doc.getLineStyle());
            line2.addPoint(p(0, 0));
            line2.addPoint(p(-30, 0));
            circle = new CircleShape(d.doc.getLineStyle(), p(80, 20), 10 * MM);
            arc = new ArcShape(d.doc.getLineStyle(), p(80, 60), 0, Math.PI / 2, 15 * MM, null, null);
            for (DraftShape s : new DraftShape[] {line, line2, circle, arc})
                d.doc.insertNewShape("setup", s);
            return null;
        });
    }

    static Point2d p(double x, double y) {
        return new Point2d(x * MM, y * MM);
    }

    static void click(double x, double y) throws Exception {
        d.click(p(x, y), 0);
    }

    /** Holds a snap key over the view while clicking, as a user holds P to pick a shape. */
    static void held(int key, double x, double y) throws Exception {
        // The press is dated 1000 ms before the release, more than 500 ms, so P acts as held and
        // the earlier snap returns afterwards.
        long t = System.currentTimeMillis();
        AppFixture.onEdt(() -> {
            d.view.dispatchEvent(new KeyEvent(d.view, KeyEvent.KEY_PRESSED, t - 1000, 0, key, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        click(x, y);
        AppFixture.onEdt(() -> {
            d.view.dispatchEvent(new KeyEvent(d.view, KeyEvent.KEY_RELEASED, t, 0, key, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    static void pick(double x, double y) throws Exception {
        held(KeyEvent.VK_P, x, y);
    }

    static String text(ShapeGroup g) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object o : g)
            if (o instanceof TextPrimitive)
                b.append(((TextPrimitive) o).getStyledDocument().getText(0, ((TextPrimitive) o).getLength()).trim());
        return b.toString();
    }

    /** The one dimension added since before; its text must be prefix + value (mm, within a click's precision) + rest. */
    static ShapeGroup dim(List<DraftShape> before, String prefix, double value, String rest) throws Exception {
        List<ShapeGroup> dims = d.added(before, ShapeGroup.class);
        assertEquals("one dimension", 1, dims.size());
        String t = text(dims.get(0));
        // The number is read right after the prefix; the min keeps a text shorter than the prefix
        // from throwing before the assertion can report it.
        Matcher m = Pattern.compile("[0-9.]+").matcher(t.substring(Math.min(prefix.length(), t.length())));
        assertTrue(t, t.startsWith(prefix) && t.endsWith(rest) && m.lookingAt());
        // A quarter millimetre covers where a click lands.
        assertEquals(t, value, Double.parseDouble(m.group()), 0.25);
        AppFixture.onEdt(() -> {
            // Undo removes the dimension, so later calls with the same before list again find
            // exactly one new group.
            d.doc.getUndoAction().actionPerformed(new ActionEvent(d.view, 0, ""));
            return null;
        });
        return dims.get(0);
    }

    @Test
    public void f1LinearDimensions() throws Exception {
        d.activate("length");
        List<DraftShape> before = d.shapes();
        // Horizontal distance from x 0 to x 30.
        click(0, 50); click(30, 54); click(15, 70);     // LengthRule1: horizontal between two points
        dim(before, "", 30, "");
        // The line spans 40 horizontally; its aligned length is 50, from 30, 40 and 50.
        pick(20, 15); click(20, -10);                  // LengthRule2: a line, measured horizontally
        dim(before, "", 40, "");
        d.activate("length2");
        // From (0,100) to (30,140) is the square root of 900 + 1600, which is 50.
        click(0, 100); click(30, 140); click(0, 130);  // LengthRule4: aligned between two points
        dim(before, "", 50, "");
        pick(20, 15); click(40, 0);                    // LengthRule3: a line, aligned
        dim(before, "", 50, "");
        // 0.7 rad lies inside the quarter arc, whose length is 15·π/2 ≈ 23.56.
        pick(80 + 15 * Math.cos(0.7), 60 + 15 * Math.sin(0.7)); click(100, 80); // LengthRule5: length of an arc
        dim(before, "", 15 * Math.PI / 2, "");
    }

    @Test
    public void f2CoordinateDimensions() throws Exception {
        d.activate("length3");
        List<DraftShape> before = d.shapes();
        // Values are offsets from the origin along the direction, here x 10 and x 30.
        click(0, 100); click(50, 100);                  // origin and direction
        click(10, 110);
        dim(before, "", 10, "");
        click(30, 120);
        dim(before, "", 30, "");
    }

    @Test
    public void f3AngleDimensions() throws Exception {
        d.activate("angle");
        List<DraftShape> before = d.shapes();
        click(0, 100); click(20, 100); click(0, 120); click(14, 114); // AngleRule1: centre and two points
        dim(before, "", 90, "°");
        pick(20, 15); pick(-15, 0); click(-10, 15);                   // AngleRule2: two lines
        // line rises at atan2(30, 40) ≈ 36.87° and line2 points along negative x, so the angle
        // between them is about 143.13°.
        dim(before, "", 180 - Math.toDegrees(Math.atan2(30, 40)), "°");
        pick(80 + 15 * Math.cos(0.7), 60 + 15 * Math.sin(0.7)); click(100, 80); // AngleRule3: an arc
        dim(before, "", 90, "°");
    }

    @Test
    public void f4DiameterDimensions() throws Exception {
        roundDimensions("diameter", "Ø", 2);
    }

    @Test
    public void f5RadiusDimensions() throws Exception {
        roundDimensions("radius", "R", 1);
    }

    /** The tools tool1 and tool2 on the circle (r 10), the arc (r 15), the line (50 long, taken as a diameter) and two clicked points; k is 2 for diameters, 1 for radii. */
    static void roundDimensions(String tool, String symbol, int k) throws Exception {
        d.activate(tool + "1");
        List<DraftShape> before = d.shapes();
        pick(90, 20); click(100, 20);                  // DiameterRule4 / RadiusRule4: circle
        dim(before, symbol, 10 * k, "");
        pick(80 + 15 * Math.cos(0.7), 60 + 15 * Math.sin(0.7)); click(100, 70); // DiameterRule5 / RadiusRule6: arc
        dim(before, symbol, 15 * k, "");
        d.activate(tool + "2");
        pick(20, 15); click(10, 20);                   // DiameterRule1 / RadiusRule1: line
        // The 50-long line counts as a diameter: Ø 50 or R 25.
        dim(before, symbol, 25 * k, "");
        pick(90, 20); click(100, 30);                  // DiameterRule2 / RadiusRule2: circle
        dim(before, symbol, 10 * k, "");
        pick(80 + 15 * Math.cos(0.7), 60 + 15 * Math.sin(0.7)); click(100, 70); // DiameterRule2b / RadiusRule5: arc
        dim(before, symbol, 15 * k, "");
        // For diameters the ends at 0 and 24 give Ø 24; for radii the centre at 0 and the point at
        // 12 give R 12.
        click(0, 100); click(12 * k, 100); click(6 * k, 110); // DiameterRule3: the two ends of a diameter / RadiusRule3: centre and a point on the circle
        dim(before, symbol, 12 * k, "");
    }

    /** Dimension Parameters: dashes instead of arrows, units shown, alternate inch value, centre mark, no symbol. */
    @Test
    public void f6DimensionParametersDialog() throws Exception {
        // Each named button is clicked once, flipping its setting; under NAME_ASCENDING this test
        // runs last, so f1 to f5 keep the earlier settings.
        ECutTest.dialog(() -> d.doc.m_DimParametersDialog.showDialog(), "Dimension Parameters", dlg -> {
            for (AbstractButton b : AppFixture.findAll(dlg, AbstractButton.class))
                if (b.getText() != null && b.getText().matches("Arrows \\(else dashes\\)|Show length unit|Alternate length|Center mark|Diameter/radius symbol"))
                    b.doClick();
        });
        d.activate("length");
        List<DraftShape> before = d.shapes();
        click(0, 50); click(25.4, 54); click(15, 70);
        // 25.4 mm is about one inch, shown in brackets after the mm value.
        ShapeGroup g = dim(before, "", 25.4, "inch]");
        assertTrue(text(g), text(g).matches("[0-9.]+mm \\[(0.99|1.0)[0-9]*inch\\]"));
        for (Object o : g)
            if (o instanceof LineShape && ((LineShape) o).getArrow1() != null)
                assertTrue(((LineShape) o).getArrow1() instanceof Dash);
        d.activate("diameter1");
        pick(90, 20); click(100, 20);
        // Circle radius 10 gives 20 mm, and 20/25.4 ≈ 0.787 inch, with no Ø since the symbol
        // setting was flipped.
        g = dim(before, "", 20, "mm [0.787inch]");
        int lines = 0;
        for (Object o : g)
            if (o instanceof LineShape && ((LineShape) o).getLineStyle() == d.doc.m_DimParametersDialog.getMarkLineStyle())
                lines++;
        // The centre mark is the two lines drawn in the mark line style.
        assertEquals("centre mark", 2, lines);
    }
}

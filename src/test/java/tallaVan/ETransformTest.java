/*
 * Checks the Edit transformation tools (move, rotate, mirror on a line or a point, and rescale) by
 * driving them through one class-wide ToolDriver and then reading back the points of the changed
 * shapes. clear runs before each test and leaves the document with no shapes and an empty
 * selection, so every test starts the same way even though the driver is shared. add and line
 * insert shapes on the event thread and select the ones the tool should act on. The tool then gets
 * clicks that snap to existing shapes, or typed fields, and point converts world coordinates into
 * the numbers those fields take.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;

import jApp.Point2d;

import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

/** Move, rotate, mirror and rescale the selection with the Edit tools (world units are points). */
public class ETransformTest {
    @ClassRule
    public static final ToolDriver d = new ToolDriver();

    @Before
    public void clear() throws Exception {
        clear(d);
    }

    static void clear(ToolDriver d) throws Exception {
        // The Select tool is activated before the removals, so no tool left over from an earlier
        // test is current while its shapes disappear.
        d.perform(d.solver().m_SelectAction);
        List<DraftShape> all = d.shapes();
        AppFixture.onEdt(() -> {
            for (DraftShape s : all)
                d.doc.remove(s);
            // The selection is cleared first and the change fired after, so listeners see the
            // selection already empty.
            d.doc.getSelection().clear();
            d.doc.getSelection().fireSelectionChangedEvent();
            d.doc.markDirty("Clear");
            return null;
        });
    }

    /**
     * Runs on the event thread and returns the shape with its own type. A test can then hold on to
     * it and read its points after a tool has changed the shape in place.
     */
    static <T extends DraftShape> T add(ToolDriver d, T shape, boolean select) throws Exception {
        return AppFixture.onEdt(() -> {
            d.doc.insertNewShape("Add", shape);
            // Unselected shapes are added only to serve as snap targets or as the mirror line.
            if (select) {
                d.doc.getSelection().add(shape);
                d.doc.getSelection().fireSelectionChangedEvent();
            }
            return shape;
        });
    }

    static LineShape line(ToolDriver d, double x1, double y1, double x2, double y2, boolean select) throws Exception {
        return add(d, new LineShape(d.doc.getLineStyle(), new Point2d(x1, y1), new Point2d(x2, y2)), select);
    }

    /** Types the world point into the X and Y fields (they take UCS millimetres). */
    static void point(ToolDriver d, double x, double y) throws Exception {
        // UCS coordinates are divided by the world size of one preferred unit. If fromPrefUnits(1)
        // were 2.835, a UCS x of 283.5 would be typed as 100.
        Point2d u = AppFixture.onEdt(() -> d.doc.getCoordinateSystem().toUCS(new Point2d(x, y)));
        double mm = d.doc.fromPrefUnits(1);
        d.type("X", String.valueOf(u.x / mm));
        d.type("Y", String.valueOf(u.y / mm));
    }

    static void assertPoint(double x, double y, Point2d p) {
        assertEquals("x of " + p, x, p.x, 1e-6);
        assertEquals("y of " + p, y, p.y, 1e-6);
    }

    @Test
    public void moveByTwoPointsAndByTypedOffset() throws Exception {
        LineShape l = line(d, 100, 100, 160, 100, true);
        line(d, 300, 400, 360, 400, false);
        d.activate("move");
        // The move vector is (300, 400) minus (100, 100), which is (200, 300), so the far end
        // (160, 100) lands on (360, 400).
        d.click(100, 100);           // snaps to the end of l
        d.click(300, 400);           // snaps to the end of the other line
        assertPoint(300, 400, l.getPoint(0));
        assertPoint(360, 400, l.getPoint(1));

        d.activate("move");
        d.leave();
        d.type("dX", "10");
        d.type("dY", "5");           // UCS y points down the page
        double mm = d.doc.fromPrefUnits(1);
        // UCS y runs opposite to world y, so the typed 5 lowers world y from 400 to 400 - 5 * mm,
        // while x grows by 10 * mm.
        assertPoint(300 + 10 * mm, 400 - 5 * mm, l.getPoint(0));
    }

    @Test
    public void rotateByThreePointsAndByAngle() throws Exception {
        LineShape l = line(d, 100, 100, 160, 100, true);
        d.activate("rotate");
        point(d, 100, 100);
        point(d, 160, 100);
        // The centre is (100, 100), the reference (160, 100) lies along +x and the target (100,
        // 200) along +y. That turns the line a quarter turn, so its end, 60 away, lands at (100,
        // 160).
        point(d, 100, 200);
        assertPoint(100, 100, l.getPoint(0));
        assertPoint(100, 160, l.getPoint(1));

        d.activate("rotate");
        point(d, 100, 100);
        d.type("Arc", "90");
        // The direction a typed 90 turns in world terms is not checked. From (100, 160) the end
        // may reach (40, 100) or (160, 100), and either one passes.
        assertPoint(100, 100, l.getPoint(0));
        assertEquals(100, l.getPoint(1).y, 1e-6);
        assertEquals(60, Math.abs(l.getPoint(1).x - 100), 1e-6);
    }

    @Test
    public void mirrorOnALineKeepsTheOriginalAndOnAPointMovesIt() throws Exception {
        LineShape l = line(d, 100, 100, 160, 130, true);
        line(d, 200, 0, 200, 400, false);
        List<DraftShape> before = d.shapes();
        d.activate("linemirror");
        // Mirroring in the line x = 200 maps x to 400 - x, so (100, 100) becomes (300, 100) and
        // (160, 130) becomes (240, 130).
        d.click(200, 300);           // picks the mirror line (option duplicate is on by default)
        List<LineShape> copies = d.added(before, LineShape.class);
        assertEquals(1, copies.size());
        assertPoint(100, 100, l.getPoint(0));
        LineShape mirrored = copies.get(0) == l ? null : copies.get(0);
        assertPoint(300, 100, mirrored.getPoint(0));
        assertPoint(240, 130, mirrored.getPoint(1));

        // Leaves l as the only selected shape before the point mirror.
        AppFixture.onEdt(() -> {
            d.doc.getSelection().clear();
            d.doc.getSelection().add(l);
            d.doc.getSelection().fireSelectionChangedEvent();
            return null;
        });
        before = d.shapes();
        d.activate("pointmirror");
        d.move(new Point2d(50, 300)); // the option buttons show while the tool previews
        d.leave();                    // and stay while the pointer goes to them
        // With duplicate off, the point mirror moves l itself, which the unchanged shape count
        // below confirms.
        d.option("duplicate", false);
        // A point mirror maps p to 2c - p. With c at (100, 100), (160, 130) becomes (40, 70) and
        // the centre point stays where it is.
        point(d, 100, 100);
        assertEquals(before.size(), d.shapes().size());
        assertPoint(100, 100, l.getPoint(0));
        assertPoint(40, 70, l.getPoint(1));
    }

    @Test
    public void rescaleByLineLengthArcRadiusAndCircleRadius() throws Exception {
        double mm = d.doc.fromPrefUnits(1);
        LineShape l = line(d, 100, 100, 100 + 20 * mm, 100, true);
        d.activate("rescale");
        // Clicking on the line picks it as the reference whose length the typed value sets, so
        // Length 40 against 20 gives a factor of 2.
        d.click(110, 100);
        d.leave();
        d.type("Length", "40");
        assertEquals(40 * mm, l.getPoint(0).distance(l.getPoint(1)), 1e-6);

        ArcShape a = add(d, new ArcShape(d.doc.getLineStyle(), new Point2d(300, 300), 0, Math.PI / 2, 10 * mm, null, null), true);
        d.activate("rescale");
        d.click(300 + 10 * mm, 300);
        d.leave();
        d.type("Radius", "5");
        assertEquals(5 * mm, a.getRadius(), 1e-6);

        CircleShape c = add(d, new CircleShape(d.doc.getLineStyle(), new Point2d(300, 600), 10 * mm), true);
        d.activate("rescale");
        d.click(300 + 10 * mm, 600);
        d.leave();
        d.type("Radius", "15");
        assertEquals(15 * mm, c.getRadius(), 1e-6);
        // add keeps adding to the selection and each rescale scales all of it. The line goes from
        // 20 to 40 (×2), then back to 20 with the arc's 10 to 5 (×0.5), then to 30 with the
        // circle's 10 to 15 (×1.5).
        assertEquals(30 * mm, l.getPoint(0).distance(l.getPoint(1)), 1e-6); // the whole selection scales
    }
}

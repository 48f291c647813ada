/*
 * Tests the delete, trim, split, fillet and chamfer tools by clicking world points through a
 * shared ToolDriver, then counts or measures the shapes left. Small helpers add circles and arcs,
 * count top-level shapes by type and look for line vertices. dialog, set and filletDialog open a
 * tool's parameters dialog from its toolbar button, fill its fields and press OK. EArrangeTest and
 * EPasteTest reuse them. Lengths typed into dialogs are in preferred units, so expected world
 * values are scaled by mm, which is read once before the tests.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tallaVan.ETransformTest.add;
import static tallaVan.ETransformTest.line;

import jApp.Point2d;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JToggleButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.LineShape;

/** Delete by picking, trim, split, fillet and chamfer (world units are points). */
public class ECutTest {
    /**
     * One driver for the class; clear runs ETransformTest.clear on it before each test.
     */
    @ClassRule
    public static final ToolDriver d = new ToolDriver();
    /**
     * World length of one preferred unit, set once in open. A typed "20" means 20 * mm in world
     * units.
     */
    static double mm;

    @BeforeClass
    public static void open() throws Exception {
        mm = d.doc.fromPrefUnits(1);
    }

    @Before
    public void clear() throws Exception {
        ETransformTest.clear(d);
    }

    static CircleShape circle(double x, double y, double r) throws Exception {
        return add(d, new CircleShape(d.doc.getLineStyle(), new Point2d(x, y), r), false);
    }

    /**
     * Angles are in radians. The arguments after the centre are the start angle, the sweep angle
     * and the radius, as the tests pass them.
     */
    static ArcShape arc(double x, double y, double r, double start, double angle) throws Exception {
        return add(d, new ArcShape(d.doc.getLineStyle(), new Point2d(x, y), start, angle, r, null, null), false);
    }

    /**
     * Counts instances of type among the shapes d.shapes() returns; 0 when there are none.
     */
    static <T> int count(Class<T> type) throws Exception {
        int n = 0;
        for (DraftShape s : d.shapes())
            n += type.isInstance(s) ? 1 : 0;
        return n;
    }

    @Test
    public void deletePicksALineAnArcACircleAndAnotherShape() throws Exception {
        // Each later click lands on one shape: the line's middle, the arc's start point at angle 0
        // (300 + 40), the circle's right side (500 + 40) and the ellipse's end along its (60, 0)
        // axis (700 + 60).
        LineShape l = line(d, 100, 100, 200, 100, false);
        ArcShape a = arc(300, 100, 40, 0, Math.PI / 2);
        CircleShape c = circle(500, 100, 40);
        EllipseShape e = add(d, new EllipseShape(d.doc.getLineStyle(), new Point2d(700, 100), new Point2d(60, 0), new Point2d(0, 30)), false);
        d.activate("delete");
        d.click(150, 100);
        d.click(340, 100);
        d.click(540, 100);
        d.click(760, 100);
        List<DraftShape> left = d.shapes();
        assertFalse(left.contains(l) || left.contains(a) || left.contains(c) || left.contains(e));

        // a thin vertical line half a pixel beside the pointer: its stroke, under a pixel wide, covers no pixel centre
        d.zoom(100, 100, 0.5);
        // The view pixel (300, 200) is turned into world coordinates, and the thin line is placed
        // one world unit to its right.
        Point2d at = AppFixture.onEdt(() -> d.view.viewToWorld(new java.awt.Point(300, 200)));
        LineShape thin = add(d, new LineShape(d.doc.getLineStyle("Thin Object Line"), new Point2d(at.x + 1, at.y - 50), new Point2d(at.x + 1, at.y + 50)), false);
        d.click(at.x, at.y);
        assertFalse(d.shapes().contains(thin));
    }

    @Test
    public void deleteAfterTheLineToolInAFreshDrawing() throws Exception {
        ToolDriver t = new ToolDriver(AppFixture.newDrawing());   // the solver's auto-click cache still empty
        try {
            t.activate("line");
            t.click(100, 100);
            t.click(200, 100);
            LineShape l = line(t, 100, 300, 200, 300, false);
            t.activate("delete");
            t.click(150, 300);
            assertFalse("the picked line is deleted", t.shapes().contains(l));
        } finally {
            // The extra drawing is closed even when the test fails, so it does not stay open for
            // the other tests.
            AppFixture.close(t.doc);
        }
    }

    @Test
    public void trimCutsThePiecesBetweenIntersections() throws Exception {
        // The horizontal line from x 100 to 400 is crossed at x 200 and 300. Trimming at x 250
        // removes the middle, leaving two pieces, each 100 long.
        line(d, 100, 300, 400, 300, false);
        line(d, 200, 250, 200, 350, false);
        line(d, 300, 250, 300, 350, false);
        // The vertical at x 650 cuts the circle at (650, 250) and (650, 350). Trimming at (700,
        // 300) removes the right half, so the circle becomes an arc and no circle is left.
        circle(650, 300, 50);
        line(d, 650, 200, 650, 400, false);
        // The vertical cuts this half arc at angle PI/2. The click at angle PI/4 removes the 0 to
        // PI/2 part and replaces a with a quarter arc.
        ArcShape a = arc(650, 600, 50, 0, Math.PI);
        line(d, 650, 500, 650, 700, false);
        d.activate("trim");
        d.click(250, 300);
        d.click(700, 300);
        d.click(650 + 50 * Math.cos(Math.PI / 4), 600 + 50 * Math.sin(Math.PI / 4));
        int pieces = 0;
        for (DraftShape s : d.shapes())
            if (s instanceof LineShape && ((LineShape) s).getPoint(0).y == 300) {
                pieces++;
                assertEquals(100, ((LineShape) s).getPoint(0).distance(((LineShape) s).getPoint(1)), 1e-6);
            }
        assertEquals(2, pieces);
        assertEquals(0, count(CircleShape.class));
        assertFalse(d.shapes().contains(a));
        assertEquals(2, count(ArcShape.class));
        // Only arcs centred at y 600 are checked, which skips the arc left from the circle,
        // centred at y 300.
        for (DraftShape s : d.shapes())
            if (s instanceof ArcShape && ((ArcShape) s).getCenter().y == 600)
                assertEquals(Math.PI / 2, Math.abs(((ArcShape) s).getArcAngle()), 1e-6);
    }

    /** Some line has a point (end or vertex) at x, y. */
    static boolean hasVertex(double x, double y) throws Exception {
        // Putting the instanceof test in the loop condition skips other shapes before any cast.
        // Points match within 1e-6.
        for (DraftShape s : d.shapes())
            for (int i = 0; s instanceof LineShape && i < ((LineShape) s).getPointCount(); i++)
                if (((LineShape) s).getPoint(i).distance(new Point2d(x, y)) < 1e-6)
                    return true;
        return false;
    }

    @Test
    public void splitAtALengthAndWhereShapesMeet() throws Exception {
        LineShape l = line(d, 100, 100, 300, 100, false);
        d.activate("split");
        // The click picks the line, and typing 20 in Length splits it. l keeps two points and a
        // length of 200 - 20 * mm, and one more line appears.
        d.click(150, 100);
        d.leave();
        d.type("Length", "20");
        assertEquals(2, count(LineShape.class));
        assertEquals(2, l.getPointCount());
        assertEquals(200 - 20 * mm, l.getPoint(0).distance(l.getPoint(1)), 1e-6);

        line(d, 100, 200, 300, 200, false);       // line by line: the line gets a vertex where they meet
        line(d, 200, 150, 200, 250, false);
        d.activate("split");
        d.click(150, 200);
        d.click(200, 240);
        assertTrue(hasVertex(200, 200));

        // The line meets the half arc, centred at (500, 300) with radius 40, at x 460 and 540. The
        // test expects a vertex at 460; the circle case below is the same at y 500.
        line(d, 400, 300, 600, 300, false);       // line by arc, line by circle
        arc(500, 300, 40, 0, Math.PI);
        d.activate("split");
        d.click(420, 300);
        d.click(500, 340);
        assertTrue(hasVertex(460, 300));
        circle(500, 500, 40);
        line(d, 400, 500, 600, 500, false);
        d.activate("split");
        d.click(420, 500);
        d.click(500, 540);
        assertTrue(hasVertex(460, 500));

        // The two circles are 60 apart with radius 50, so they overlap, and splitting replaces c1.
        CircleShape c1 = circle(700, 300, 50);    // circle by circle, arc by circle, arc by arc
        circle(760, 300, 50);
        d.activate("split");
        d.click(650, 300);
        d.click(810, 300);
        assertFalse(d.shapes().contains(c1));
        int arcs = count(ArcShape.class);
        arc(700, 600, 50, 0, Math.PI);
        circle(760, 600, 50);
        d.activate("split");
        d.click(650, 600);
        d.click(810, 600);
        // The totals include the arcs the helpers added before each split.
        assertEquals(arcs + 2, count(ArcShape.class));
        arc(700, 750, 50, 0, Math.PI);
        arc(760, 750, 50, 0, Math.PI);
        d.activate("split");
        d.click(650, 750);
        d.click(810, 750);
        assertEquals(arcs + 5, count(ArcShape.class));
    }

    /** Opens a parameters dialog the way the program does (from opener, later on the event thread), edits it and presses OK. */
    static void dialog(Runnable opener, String title, Consumer<JDialog> edit) throws Exception {
        // The opener runs later on the event thread. A modal dialog it opens then blocks the event
        // thread, not the test thread, which waits for the dialog by title. edit runs on the event
        // thread, then every button labelled OK is clicked, and the dialog must no longer be
        // showing.
        EventQueue.invokeLater(opener);
        JDialog shown = AppFixture.dialog(title);
        AppFixture.onEdt(() -> {
            edit.accept(shown);
            for (AbstractButton b : AppFixture.findAll(shown, AbstractButton.class))
                if ("OK".equals(b.getText()))
                    b.doClick();
            return null;
        });
        assertFalse(AppFixture.onEdt(() -> shown.isShowing()));
    }

    /** Types text into the dialog's field labelled label and presses Enter. */
    static void set(JDialog dialog, String label, String text) {
        // Takes the first text field among the label's siblings, which is not necessarily the one
        // next to the label. postActionEvent acts like pressing Enter. Throws
        // IllegalArgumentException when no label matches.
        for (javax.swing.JLabel l : AppFixture.findAll(dialog, javax.swing.JLabel.class))
            if (label.equals(l.getText()))
                for (java.awt.Component c : l.getParent().getComponents())
                    if (c instanceof javax.swing.JTextField) {
                        ((javax.swing.JTextField) c).setText(text);
                        ((javax.swing.JTextField) c).postActionEvent();
                        return;
                    }
        throw new IllegalArgumentException("no field " + label);
    }

    /** A double click on the fillet/chamfer toolbar button opens the Fillet Parameters dialog. */
    static void filletDialog(Consumer<JDialog> edit) throws Exception {
        // Finds the toolbar button whose action is the radius fillet action or the chamfer action.
        // It then sends it a MOUSE_CLICKED event with a click count of 2, at (2, 2), through
        // dialog.
        jApp.PopupButton button = AppFixture.onEdt(() -> {
            for (jApp.PopupButton b : AppFixture.findAll(d.doc.getWindows().getFirst(), jApp.PopupButton.class))
                if (b.getAction() == d.solver().m_RadiusFilletAction || b.getAction() == d.solver().m_ChamferAction)
                    return b;
            return null;
        });
        dialog(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 2, false, MouseEvent.BUTTON1)),
            "Fillet Parameters", edit);
    }

    @Test
    public void filletWithTheDialogsRadiusForEachPairOfShapes() throws Exception {
        // Radius 8 in preferred units. The setting stays in place for the clicks that follow.
        filletDialog(dlg -> set(dlg, "Radius", "8"));
        line(d, 100, 100, 200, 100, false);        // two lines
        line(d, 100, 100, 100, 200, false);
        List<DraftShape> before = d.shapes();
        d.activate("fillet");
        d.click(170, 100);
        d.click(100, 170);
        // The two lines meet at a right angle at (100, 100). The fillet of radius 8 * mm is
        // tangent to both, so its centre sits 8 * mm along each axis from the corner.
        ArcShape f = d.one(before, ArcShape.class);
        assertEquals(8 * mm, f.getRadius(), 1e-6);
        assertEquals(100 + 8 * mm, f.getCenter().x, 1e-6);
        assertEquals(100 + 8 * mm, f.getCenter().y, 1e-6);

        // line and arc, line and circle, arc and arc, arc and circle, circle and circle
        for (int i = 0; i < 5; i++) {
            // Calls the @Before method directly, so each pair starts from the same reset.
            clear();
            DraftShape first = i < 2 ? line(d, 380, 100, 520, 100, false) : i < 4 ? arc(400, 100, 40, 0, Math.PI) : circle(400, 100, 40);
            DraftShape second = i == 0 ? arc(450, 100, 40, 0, Math.PI) : i == 2 ? arc(460, 100, 40, 0, Math.PI) : circle(i == 1 ? 450 : 460, 100, 40);
            before = d.shapes();
            d.activate("fillet");
            d.click(i < 2 ? 390 : 400, i < 2 ? 100 : 140);
            d.click(i < 2 ? 450 : 460, 140);
            f = d.one(before, ArcShape.class);
            assertEquals(8 * mm, f.getRadius(), 1e-6);
            assertTrue("fillet " + i + " touches both", touches(f, first) && touches(f, second));
        }
    }

    /** The fillet arc is tangent to the line y = 100 or to the arc's or circle's circle. */
    static boolean touches(ArcShape f, DraftShape s) {
        // A line counts as touched when the fillet centre lies one radius from y = 100. A circle
        // or arc is touched when the distance between centres equals the sum of the radii, for
        // outside tangency, or their difference, for inside tangency. For example, centres 48
        // apart with radii 40 and 8 give the sum.
        if (s instanceof LineShape)
            return Math.abs(Math.abs(f.getCenter().y - 100) - f.getRadius()) < 1e-6;
        Point2d c = s instanceof ArcShape ? ((ArcShape) s).getCenter() : ((CircleShape) s).getCenter();
        double r = s instanceof ArcShape ? ((ArcShape) s).getRadius() : ((CircleShape) s).getRadius();
        double dist = c.distance(f.getCenter());
        return Math.abs(dist - (r + f.getRadius())) < 1e-6 || Math.abs(dist - Math.abs(r - f.getRadius())) < 1e-6;
    }

    @Test
    public void chamferTwoLinesByTheDialogsTwoLengths() throws Exception {
        filletDialog(dlg -> {
            set(dlg, "Length 1", "6");
            set(dlg, "Length 2", "4");
            AppFixture.findAll(dlg, JToggleButton.class).get(3).doClick();   // the L1/L2 mode
        });
        line(d, 100, 100, 200, 100, false);
        line(d, 100, 100, 100, 200, false);
        List<DraftShape> before = d.shapes();
        d.activate("chamfer");
        d.click(170, 100);
        d.click(100, 170);
        // More than one new line may appear. The test passes if any one of them runs from 6 * mm
        // along the first line to 4 * mm along the second.
        List<LineShape> chamfer = d.added(before, LineShape.class);
        assertTrue(chamfer.size() >= 1);
        boolean found = false;
        for (LineShape c : chamfer)
            found |= c.getPoint(0).distance(new Point2d(100 + 6 * mm, 100)) < 1e-6
                && c.getPoint(1).distance(new Point2d(100, 100 + 4 * mm)) < 1e-6;
        assertTrue("chamfer from 6 mm to 4 mm", found);
    }
}

/*
 * Exercises the construction tools, snaps, typed expressions and related UI on one drawing that
 * @BeforeClass fills once and that every test then adds to without clearing. Coordinates are
 * written in millimetres and turned into drawing units by p, using MM points per millimetre. Each
 * test snapshots d.shapes() before acting and uses d.one or d.added to pick out only the shapes
 * its own clicks made, so shapes left by other tests do not upset the assertions. Snaps are
 * applied by holding a key around a single click, and held stamps the press 1000 ms before the
 * release.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import jApp.Point2d;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ReferenceMark;

/** Guides, construction circles, reference marks, the snaps, typed expressions, options, coordinates, eGuide. */
public class GConstructionTest {
    /**
     * 72 points per inch over 25.4 mm per inch is about 2.835 drawing units per millimetre, so
     * p(10, 0) lands 28.35 units right of the origin.
     */
    static final double MM = 72 / 25.4;
    @ClassRule
    public static final ToolDriver d = new ToolDriver();

    @BeforeClass
    public static void open() throws Exception {
        AppFixture.onEdt(() -> {
            d.view.setView(p(40, 20), 4, 0);
            // Fixed geometry the snap tests aim at: a line along y 0 from x 0 to 40, a vertical
            // one at x 20 from y -10 to 30, a line along y 40, a circle of radius 10 mm at (70,
            // 20) and a mark at (60, 60).
            add(line(0, 0, 40, 0));
            add(line(20, -10, 20, 30));
            add(line(0, 40, 30, 40));
            add(new CircleShape(d.doc.getLineStyle(), p(70, 20), 10 * MM));
            add(new ReferenceMark(p(60, 60), false));
            return null;
        });
    }

    static Point2d p(double x, double y) {
        return new Point2d(x * MM, y * MM);
    }

    static LineShape line(double x1, double y1, double x2, double y2) {
        LineShape l = new LineShape(d.doc.getLineStyle());
        l.addPoint(p(x1, y1));
        l.addPoint(p(x2, y2));
        return l;
    }

    static void add(DraftShape s) {
        // Every fixture shape goes in as an undo step named setup.
        d.doc.insertNewShape("setup", s);
    }

    static void click(double x, double y) throws Exception {
        d.click(p(x, y), 0);
    }

    static void key(int key, int id, long when) throws Exception {
        AppFixture.onEdt(() -> {
            // Key events go straight to the view with the given id and timestamp, no modifiers and
            // no character.
            d.view.dispatchEvent(new KeyEvent(d.view, id, when, 0, key, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** Clicks while holding a snap key; released after more than 500 ms the earlier snap comes back. */
    static void held(int key, double x, double y) throws Exception {
        long t = System.currentTimeMillis();
        // Stamping the press 1000 ms before the release makes the hold longer than 500 ms, so the
        // release puts the previous snap back and each call leaves the snap mode as it found it.
        key(key, KeyEvent.KEY_PRESSED, t - 1000);
        click(x, y);
        key(key, KeyEvent.KEY_RELEASED, t);
    }

    static void assertAt(double x, double y, Point2d w, double tolerance) {
        // Both axes are compared in millimetres by dividing by MM, and the failure message names
        // the point.
        assertEquals("x of " + w, x, w.x / MM, tolerance);
        assertEquals("y of " + w, y, w.y / MM, tolerance);
    }

    @Test
    public void f12InTheDrawingWindowChecksTheShapeTree() throws Exception {
        // Output captured here is read after the event-thread block returns.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        AppFixture.onEdt(() -> {
            KeyStroke f12 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
            // Every component with an F12 binding in its focused-window input map gets the action;
            // components without one are skipped.
            for (JComponent c : AppFixture.findAll(d.doc.getWindows().getFirst(), JComponent.class)) {
                Object name = c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(f12);
                if (name == null)
                    continue;
                java.io.PrintStream saved = System.out;
                // System.out is pointed at the buffer only while each action runs and is restored
                // in finally, so an action that throws still gives the console back.
                System.setOut(new java.io.PrintStream(out, true));
                try {
                    SwingUtilities.notifyAction(c.getActionMap().get(name), f12,
                        new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED), c, 0);
                } finally {
                    System.setOut(saved);
                }
            }
            return null;
        });
        // The captured text is the failure message, so a failure shows what the check printed.
        assertTrue(out.toString(), out.toString().contains("Data structures verfied OK!"));
    }

    @Test
    public void g1GuideLines() throws Exception {
        List<DraftShape> before = d.shapes();
        d.activate("horizontalguide");
        // A horizontal guide clicked at (10, 50) runs at y 50 along its whole length, hence both
        // end points are checked.
        held(KeyEvent.VK_S, 10, 50);                                  // GuideRule1
        LineShape g = d.one(before, LineShape.class);
        // Identity check: a guide carries the document's guide style object itself.
        assertTrue(g.getLineStyle() == d.doc.m_GuideLine);
        assertEquals(50, g.getPoint(0).y / MM, 0.1);
        assertEquals(50, g.getPoint(1).y / MM, 0.1);
        before = d.shapes();
        d.activate("verticalguide");
        held(KeyEvent.VK_S, 10, 50);                                  // GuideRule2
        g = d.one(before, LineShape.class);
        assertEquals(10, g.getPoint(1).x / MM, 0.1);
        before = d.shapes();
        // The click at (80, 20) is the circle's rightmost point (centre (70, 20), radius 10), so
        // the vertical tangent runs at x 80.
        held(KeyEvent.VK_T, 80, 20);                    // GuideRule5_1: tangent to a circle
        g = d.one(before, LineShape.class);
        assertEquals(80, g.getPoint(0).x / MM, 1e-6);
        before = d.shapes();
        // Picks the line along y 0; the typed 5 and the cue point at y 3 set the distance and the
        // side, giving a guide at y 5.
        held(KeyEvent.VK_U, 10, 0);                     // GuideRule6: parallel at a typed distance
        d.type("Length", "5");
        held(KeyEvent.VK_S, 10, 3);                     // the side of the cue point (below y 0 is off the sheet)
        g = d.one(before, LineShape.class);
        assertEquals(5, g.getPoint(0).y / MM, 1e-6);
        assertEquals(5, g.getPoint(1).y / MM, 1e-6);
        // π/6 is a 30-degree rotation; the guide must still be parallel to the y 0 line, so its
        // two ends keep equal y, and the finally block sets the rotation back to 0 for later
        // tests.
        AppFixture.onEdt(() -> { d.doc.getCoordinateSystem().setRotation(Math.PI / 6); return null; });
        try {                                           // in a rotated coordinate system too
            before = d.shapes();
            held(KeyEvent.VK_U, 10, 0);
            d.type("Length", "5");
            held(KeyEvent.VK_S, 10, 3);
            g = d.one(before, LineShape.class);
            assertEquals(g.getPoint(0).y, g.getPoint(1).y, 1e-6);
        } finally {
            AppFixture.onEdt(() -> { d.doc.getCoordinateSystem().setRotation(0); return null; });
        }
        before = d.shapes();
        d.activate("freeguide");
        // From (0, 60) to (10, 70) both offsets are 10 mm, so the slope v.y / v.x is 1.
        held(KeyEvent.VK_S, 0, 60); held(KeyEvent.VK_S, 10, 70); // GuideRule4: through two points
        g = d.one(before, LineShape.class);
        Point2d v = g.getPoint(1).substract(g.getPoint(0));
        assertEquals(1, v.y / v.x, 0.05);
        before = d.shapes();
        held(KeyEvent.VK_S, 0, 60); d.type("Angle", "90");            // GuideRule3: a point and an angle
        g = d.one(before, LineShape.class);
        assertEquals(0, g.getPoint(0).x / MM, 0.1);
        assertEquals(0, g.getPoint(1).x / MM, 0.1);
    }

    @Test
    public void g2ConstructionCircles() throws Exception {
        // Each circle guide tool gets two snapped clicks, and circguide3 a third; each must yield
        // exactly one circle in the guide style.
        String[] tools = {"circguide1", "circguide2", "circguide3"};
        for (String tool : tools) {
            List<DraftShape> before = d.shapes();
            d.activate(tool);
            held(KeyEvent.VK_S, 100, 100); held(KeyEvent.VK_S, 110, 100);
            if (tool.equals("circguide3"))
                held(KeyEvent.VK_S, 100, 110);
            List<CircleShape> circles = d.added(before, CircleShape.class);
            assertEquals(tool, 1, circles.size());
            assertTrue(tool, circles.get(0).getLineStyle() == d.doc.m_GuideLine);
        }
        // A second set of shapes far to the right for tangent picks: lines along y 0 and x 220, a
        // slanted line from (220, 60) to (280, 0), and two circles of radius 8 mm at y 20.
        add(line(220, 0, 420, 0));
        add(line(220, 0, 220, 80));
        add(line(220, 60, 280, 0));
        add(new CircleShape(d.doc.getLineStyle(), p(330, 20), 8 * MM));
        add(new CircleShape(d.doc.getLineStyle(), p(380, 20), 8 * MM));
        d.activate("circguide1");                       // tangent to 3 lines, to 2 lines with a radius, to a line and 2 circles
        // Each row holds x, y pairs of tangent clicks; the first row hits y 0 at x 250, x 220 at y
        // 30 and the slanted line at (250, 30), and the clicks at y 28 touch the circles 8 mm from
        // their centres at y 20.
        double[][] picks = {{250, 0, 220, 30, 250, 30}, {260, 0, 220, 40}, {310, 0, 330, 28, 380, 28}};
        for (double[] at : picks) {
            List<DraftShape> before = d.shapes();
            for (int i = 0; i < at.length; i += 2)
                held(KeyEvent.VK_T, at[i], at[i + 1]);
            // A row of two pairs picks only two lines, so the radius is typed to fix the circle.
            if (at.length == 4)
                d.type("Radius", "3");
            CircleShape c = d.one(before, CircleShape.class);
            assertTrue(c.getLineStyle() == d.doc.m_GuideLine);
        }
    }

    @Test
    public void g3ReferenceMarks() throws Exception {
        List<DraftShape> before = d.shapes();
        d.activate("refmark");
        // With no snap key held, the mark lands at the click within 0.25 mm.
        click(5, 80);                                   // RefMarkRule1
        List<ReferenceMark> marks = d.added(before, ReferenceMark.class);
        assertEquals(1, marks.size());
        assertAt(5, 80, marks.get(0).getPoint(), 0.25);
        before = d.shapes();
        d.activate("refmarkdiv2");
        // End snaps near both ends of the y 0 line, which runs from x 0 to 40, so the midpoint is
        // (20, 0).
        held(KeyEvent.VK_V, 0.2, 0.2); held(KeyEvent.VK_V, 39.8, 0.2); // RefMarkDiv2: midpoint of two ends
        marks = d.added(before, ReferenceMark.class);
        assertEquals(1, marks.size());
        assertAt(20, 0, marks.get(0).getPoint(), 1e-6);
        before = d.shapes();
        d.activate("refmarkdivn");
        // The count is typed as an expression: 1+2 gives 3 marks.
        d.type("Count", "1+2");
        held(KeyEvent.VK_V, 0.2, 0.2); held(KeyEvent.VK_V, 39.8, 0.2); // RefMarkDivnRule: n points between two
        assertEquals(3, d.added(before, ReferenceMark.class).size());
        // A half arc of radius 8 mm around (45, 25), so (45, 33), 8 mm from the centre, is a point
        // on it.
        d.put(new ArcShape(d.doc.getLineStyle(), p(45, 25), 0, Math.PI, 8 * MM, null, null));
        before = d.shapes();
        d.activate("refmarkarcn");
        d.type("Count", "4");
        held(KeyEvent.VK_P, 45, 33);                    // RefMarkArcnRule 1: the centre and 5 marks along the picked arc
        d.type("Count", "4");
        held(KeyEvent.VK_S, 45, 60); held(KeyEvent.VK_S, 53, 60); held(KeyEvent.VK_S, 45, 68); // 0: centre, start, end; 6 more
        // 6 marks from the picked arc plus 6 from the three-point one give 12.
        assertEquals(12, d.added(before, ReferenceMark.class).size());
    }

    /** The line tool with each snap: held keys, and the Snap toolbar's virtual intersection (it has no key). */
    @Test
    public void g4Snaps() throws Exception {
        d.activate("line");
        List<DraftShape> before = d.shapes();
        // (0.3, 0.3) snaps to the end (0, 0) of the y 0 line; (80, 20) near the circle snaps to
        // its centre (70, 20).
        held(KeyEvent.VK_V, 0.3, 0.3); held(KeyEvent.VK_C, 80, 20);     // end, centre
        LineShape l = d.one(before, LineShape.class);
        assertAt(0, 0, l.getPoint(0), 1e-6);
        assertAt(70, 20, l.getPoint(1), 1e-6);
        before = d.shapes();
        // (20.4, 0.3) snaps to (20, 0), where the x 20 line crosses y 0; the 2 mm grid rounds
        // (50.3, 49.6) to (50, 50).
        held(KeyEvent.VK_I, 20.4, 0.3); held(KeyEvent.VK_G, 50.3, 49.6); // intersection, grid (2 mm)
        l = d.one(before, LineShape.class);
        assertAt(20, 0, l.getPoint(0), 1e-6);
        assertAt(50, 50, l.getPoint(1), 1e-6);
        before = d.shapes();
        held(KeyEvent.VK_W, 60.5, 59.6);                               // reference mark
        // Turned on from the toolbar command; the click at (20.5, 39.6) then snaps to (20, 40),
        // where the x 20 line, which ends at y 30, would meet the y 40 line if extended.
        d.perform(d.solver().m_SnapVIntersectionCommand);              // virtual intersection, from the toolbar
        click(20.5, 39.6);
        l = d.one(before, LineShape.class);
        assertAt(60, 60, l.getPoint(0), 1e-6);
        assertAt(20, 40, l.getPoint(1), 1e-6);
        before = d.shapes();
        // Holding S gives no snap, so the first end stays within 0.1 mm of the click.
        held(KeyEvent.VK_S, 20.4, 0.3); held(KeyEvent.VK_S, 50.3, 49.6); // no snap
        l = d.one(before, LineShape.class);
        assertAt(20.4, 0.3, l.getPoint(0), 0.1);
        before = d.shapes();
        held(KeyEvent.VK_S, 70, 50); held(KeyEvent.VK_T, 80, 20);     // tangent to a circle (LineRule5_1)
        l = d.one(before, LineShape.class);
        // The end lies on the circle, 10 mm from its centre, which is its radius.
        assertEquals(10, l.getPoint(1).distance(p(70, 20)) / MM, 1e-6);
        before = d.shapes();
        held(KeyEvent.VK_S, 30, -20); held(KeyEvent.VK_O, 10, 0);     // orthogonal to a line (LineRule3)
        l = d.one(before, LineShape.class);
        // From (30, -20), square to the y 0 line, the foot is (30, 0).
        assertAt(30, 0, l.getPoint(1), 0.1);
        before = d.shapes();
        held(KeyEvent.VK_S, 10, 20); d.type("Angle", "90"); held(KeyEvent.VK_E, 5, 40); // extends to a line (LineRule1)
        l = d.one(before, LineShape.class);
        // From (10, 20) at 90 degrees, the line runs to the y 40 line at (10, 40).
        assertAt(10, 40, l.getPoint(1), 0.1);
        before = d.shapes();
        // Parallel to the y 0 line at 5 mm; the plain click at y 8 picks the side, so both ends
        // are at y 5.
        held(KeyEvent.VK_U, 10, 0); d.type("Length", "5"); click(10, 8); // parallel to a line (LineRule8)
        l = d.one(before, LineShape.class);
        assertEquals(5, l.getPoint(0).y / MM, 1e-6);
        assertEquals(5, l.getPoint(1).y / MM, 1e-6);
    }

    /** The first point of a line drawn with the end snap held at (x, y); the line is undone. */
    static Point2d endSnap(double x, double y) throws Exception {
        List<DraftShape> before = d.shapes();
        // The second point, 10 mm off on both axes with no snap, only finishes the line.
        held(KeyEvent.VK_V, x, y); held(KeyEvent.VK_S, x + 10, y + 10);
        Point2d first = d.one(before, LineShape.class).getPoint(0);
        // Undo removes the probe line, so the drawing is unchanged for the next probe.
        d.perform(d.doc.getUndoAction());
        return first;
    }

    /** Clicks the north toolbar's toggle button with the tooltip of key. */
    static void north(String key) throws Exception {
        AppFixture.onEdt(() -> {
            // The first toggle button whose tooltip matches is clicked; none matching throws.
            for (javax.swing.JToggleButton b : AppFixture.findAll(d.doc.getWindows().getFirst(), javax.swing.JToggleButton.class))
                if (ToolTips.getToolTip(key).equals(b.getToolTipText())) {
                    b.doClick();
                    return null;
                }
            throw new IllegalStateException("no button " + key);
        });
    }

    /** Snap depth 1 sees a group (its reference point), 2 the shapes in the active group, 3 all; layer scope 2 the current layer only. */
    @Test
    public void g5SnapDepthAndLayerScope() throws Exception {
        tallaVan.e2.ShapeGroup group = AppFixture.onEdt(() -> {
            // A group with reference point (150, 150) holding a line from (160, 160) to (190,
            // 160); a second line at y 170 goes on a new layer named Other, outside the group.
            tallaVan.e2.ShapeGroup g = new tallaVan.e2.ShapeGroup(p(150, 150));
            g.quickAdd(line(160, 160, 190, 160), false);
            add(g);
            d.doc.insertNewShape("setup", new tallaVan.e2.Layer("Other", d.doc.getShapeSpace()), line(160, 170, 190, 170), false, false);
            return g;
        });
        d.activate("line");
        north("snapdepth1");
        // At depth 1 a click near the line's end (160, 160) still snaps to the group's reference
        // point (150, 150).
        assertAt(150, 150, endSnap(160.3, 160.3), 1e-6);
        north("snapdepth2");
        // Depth 2 reaches into the group's shapes, so the same click snaps to (160, 160).
        assertAt(160, 160, endSnap(160.3, 160.3), 1e-6);
        AppFixture.onEdt(() -> { d.doc.getSelection().add(group); return null; });
        // Editing the group makes it active; the line tool is activated again after each group
        // action here.
        d.perform(d.solver().m_EditGroupAction);
        d.activate("line");
        // The Other line is outside the active group, so at depth 2 there is no snap and the point
        // stays at the click.
        assertAt(190.3, 170.3, endSnap(190.3, 170.3), 0.1);         // outside the active group
        north("snapdepth3");
        // Depth 3 reaches all shapes, so the click snaps to (190, 170).
        assertAt(190, 170, endSnap(190.3, 170.3), 1e-6);
        d.perform(d.solver().m_ExitGroupAction);
        d.activate("line");
        north("snaplayer2");
        // After the group is left, layer scope 2 leaves the Other line out, since Other is not the
        // current layer.
        assertAt(190.3, 170.3, endSnap(190.3, 170.3), 0.1);         // not on the current layer
        // Layer scope 1 and depth 1 are set again because the later tests share this document and
        // its snap settings.
        north("snaplayer1");
        north("snapdepth1");
    }

    /** Typed values are expressions; one that does not parse gives no argument. */
    @Test
    public void g6TypedExpressions() throws Exception {
        d.activate("line");
        List<DraftShape> before = d.shapes();
        held(KeyEvent.VK_S, 100, 0);
        // Counts the solver's actual arguments, without tentative ones, after the first point.
        int args = DraftRuleSolver.stripTentative(d.solver().getActualArgs()).size();
        // "2*(" does not parse, so the count must stay as it was.
        d.type("Length", "2*(");
        assertEquals(args, DraftRuleSolver.stripTentative(d.solver().getActualArgs()).size());
        d.type("Angle", "90/2");
        // 90/2 gives 45 degrees and sqrt(2)*10 about 14.142, so each axis moves 14.142 × cos 45° =
        // 10 mm, from (100, 0) to (110, -10).
        d.type("Length", "sqrt(2)*10");                 // LineRule7: point, angle and length
        LineShape l = d.one(before, LineShape.class);
        assertAt(110, -10, l.getPoint(1), 0.1);          // 45 degrees in the paper's system, whose y goes down
    }

    @Test
    public void g7CoordinateDisplay() throws Exception {
        // Moves the pointer to (12, 34) mm without clicking.
        d.move(p(12, 34));
        String shown = AppFixture.onEdt(() -> {
            for (javax.swing.JTextPane t : AppFixture.findAll(d.doc.getWindows().getFirst(), javax.swing.JTextPane.class))
                if (t.getText().trim().matches("[-0-9.]+ +[-0-9.]+"))
                    return t.getText().trim();
            return null;
        });
        assertNotNull(shown);
        String[] xy = shown.split(" +");
        // Converted to the user system so the displayed figures can be compared in millimetres,
        // with 0.2 mm slack.
        Point2d ucs = d.doc.getCoordinateSystem().toUCS(p(12, 34)); // the paper's system: mm from its top left corner
        assertEquals(ucs.x / MM, Double.parseDouble(xy[0]), 0.2);
        assertEquals(ucs.y / MM, Double.parseDouble(xy[1]), 0.2);
    }

    /** Space toggles the first option of the matching rule: the angle tool's clockwise. */
    @Test
    public void g8ToolOptionWithSpace() throws Exception {
        d.activate("angle");
        List<DraftShape> before = d.shapes();
        // Three clicks of the angle tool at (0, 100), (20, 100) and (0, 120); the pointer then
        // moves to (14, 114) before Space.
        click(0, 100); click(20, 100); click(0, 120);
        d.move(p(14, 114));
        AppFixture.onEdt(() -> {
            KeyStroke space = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
            for (JComponent c : AppFixture.findAll(d.doc.getWindows().getFirst(), JComponent.class)) {
                // The first component whose focused-window map binds Space to an existing action
                // gets it as a real key press would, and the search stops there.
                Object k = c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(space);
                if (k != null && c.getActionMap().get(k) != null) {
                    SwingUtilities.notifyAction(c.getActionMap().get(k), space,
                        new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '), c, 0);
                    return null;
                }
            }
            throw new IllegalStateException("no Space binding");
        });
        // The click at the pointer's position places the angle.
        click(14, 114);
        tallaVan.e2.ShapeGroup g = d.added(before, tallaVan.e2.ShapeGroup.class).get(0);
        String text = "";
        // The new group is searched for text primitives, and their trimmed texts are joined.
        for (Object o : g)
            if (o instanceof tallaVan.e2.TextPrimitive)
                text += ((tallaVan.e2.TextPrimitive) o).getStyledDocument().getText(0, ((tallaVan.e2.TextPrimitive) o).getLength()).trim();
        assertEquals("270°", text);
    }

    @Test
    public void g9EGuide() throws Exception {
        d.activate("refmarkdiv2");
        String text = AppFixture.onEdt(() -> {
            // Shows the guide, then reads the first editor pane of the displayable dialog titled
            // eGuide; empty text comes back when there is none.
            d.doc.m_GuideSystem.showGuide();
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof javax.swing.JDialog && w.isDisplayable() && "eGuide".equals(((javax.swing.JDialog) w).getTitle()))
                    return AppFixture.findAll(w, javax.swing.JEditorPane.class).get(0).getText();
            return "";
        });
        // Hidden before the assertion, so a failure does not leave the dialog open.
        AppFixture.onEdt(() -> { d.doc.m_GuideSystem.hideGuide(); return null; });
        assertTrue(text, text.contains("Reference mark halfway between two points") && text.contains("point: click a point"));
    }
}

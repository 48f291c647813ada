/*
 * Draws arcs, circles, ellipses, rectangles, polygons, text and hatches with their tools through a
 * shared ToolDriver, mostly by clicking drawing points and typing into named fields, then finds
 * the new shape and checks its geometry. Typed lengths are in preference units and go through mm
 * before they are compared, while clicked positions are compared within d.tol(). Each test zooms
 * to its own band of y values in the shared document. TextPrimitive and CircleRule7 are also
 * called directly, outside any tool.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tallaVan.DLinesTest.distToLine;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JTextField;

import geomath.GeoMath;
import jApp.Point2d;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.LineShape;
import tallaVan.rules.CircleRule7;

/** Arcs, circles and ellipses, rectangles, polygons, text and hatch, drawn with their tools. */
public class DShapesTest {
    @ClassRule
    public static final ToolDriver d = new ToolDriver();
    static DraftRuleSolver s;

    @BeforeClass
    public static void open() throws Exception {
        s = d.solver();
    }

    static Point2d p(double x, double y) {
        return new Point2d(x, y);
    }

    /**
     * Converts a value typed in preference units to drawing units.
     */
    static double mm(double v) {
        return d.doc.fromPrefUnits(v);
    }

    // clicks the points (x, y pairs) with the active tool: the one shape of the type they added
    static <T> T draw(Class<T> type, double... xy) throws Exception {
        List<DraftShape> b = d.shapes();
        for (int i = 0; i < xy.length; i += 2)
            d.click(xy[i], xy[i + 1]);
        return d.one(b, type);
    }

    // arc1cw: centre/start/end (both senses of the clockwise option), centre/point/angle/arc,
    // centre/start/arc, centre/radius/angle/arc, centre/start/radius/end
    @Test
    public void arcByCentre() throws Exception {
        d.zoom(100, 100, 1.8);
        d.activate("arc1cw");
        // With centre (50, 50), start (80, 50) and end (50, 80), one sense of clockwise sweeps a
        // quarter turn and the other three quarters. The absolute sweeps add up to pi / 2 + 3pi /
        // 2 = 2pi.
        double[] arcs = new double[2];
        for (int i = 0; i < 2; i++) {
            List<DraftShape> b = d.shapes();
            d.click(50 + 100 * i, 50);
            d.click(80 + 100 * i, 50);
            d.move(p(50 + 100 * i, 80));
            d.option("clockwise", i == 0);
            d.click(50 + 100 * i, 80);
            ArcShape a = d.one(b, ArcShape.class);
            assertEquals(30, a.getRadius(), d.tol());
            arcs[i] = Math.abs(a.getArcAngle());
        }
        assertEquals(2 * Math.PI, arcs[0] + arcs[1], 1e-2);

        // The first two rows follow a centre click and a start click, so the radius comes from the
        // start, 30. The third row follows only the centre click and types Radius 10, so the
        // radius is mm(10). Every row sweeps pi / 2 in either sign.
        String[][] typed = {{"Angle", "0", "Arc", "90"}, {"Arc", "90"}, {"Radius", "10", "Angle", "0", "Arc", "90"}};
        for (int i = 0; i < typed.length; i++) {
            List<DraftShape> b = d.shapes();
            d.click(50 + 100 * i, 150);
            if (i < 2)
                d.click(80 + 100 * i, 150);
            for (int k = 0; k < typed[i].length; k += 2)
                d.type(typed[i][k], typed[i][k + 1]);
            ArcShape a = d.one(b, ArcShape.class);
            assertEquals(i < 2 ? 30 : mm(10), a.getRadius(), d.tol());
            assertEquals(Math.PI / 2, Math.abs(a.getArcAngle()), 1e-6);
        }

        List<DraftShape> b = d.shapes();
        d.click(50, 250);
        d.click(80, 250);
        // The typed radius of 20 replaces the 30 from the clicked start, and the last click gives
        // the end angle.
        d.type("Radius", "20");
        d.click(50, 200);
        assertEquals(mm(20), d.one(b, ArcShape.class).getRadius(), 1e-6);
    }

    // arc3 (start, mid, end) and ellipsearc1 (centre, two axis points, start and end)
    @Test
    public void arcThreePointsAndEllipticArc() throws Exception {
        d.zoom(100, 450, 1.8);
        d.activate("arc3");
        // (80, 400), (50, 430) and (20, 400) lie on the circle with centre (50, 400) and radius
        // 30. The tolerance is doubled because three clicked points feed the centre.
        ArcShape a = draw(ArcShape.class, 80, 400, 50, 430, 20, 400);
        d.near(p(50, 400), a.getCenter());
        assertEquals(30, a.getRadius(), 2 * d.tol());
        List<DraftShape> b = d.shapes();
        d.click(20, 480); // three points on a line define no arc
        d.click(50, 480);
        d.click(80, 480);
        // Collinear points give no arc, so the tool adds nothing.
        assertEquals(0, d.added(b, ArcShape.class).size());

        d.activate("ellipsearc1");
        // The centre (150, 450), the axis points (190, 450) and (150, 470), then the start and end
        // clicked on those same axis points. Only the centre is checked.
        EllipseArcShape e = draw(EllipseArcShape.class, 150, 450, 190, 450, 150, 470, 190, 450, 150, 470);
        d.near(p(150, 450), e.getCenter());
    }

    // circ1: centre+point, centre+radius (a typed value that doesn't parse is refused), tangent to 3 lines, 2 lines+radius, a line and 2 circles/arcs
    @Test
    public void circleTool() throws Exception {
        d.zoom(200, 700, 1.5);
        d.activate("circ1");
        // The centre is (20, 620) and the point (40, 620), so the radius is 20.
        assertEquals(20, draw(CircleShape.class, 20, 620, 40, 620).getRadius(), d.tol());
        List<DraftShape> b = d.shapes();
        d.click(20, 700);
        // A value that does not parse adds no circle and leaves the text selected in the field.
        // "2+3" is then evaluated to 5.
        d.type("Radius", "2*");
        assertEquals(0, d.added(b, CircleShape.class).size());
        assertEquals("2*", d.field("Radius").getSelectedText());
        d.type("Radius", "2+3");
        assertEquals(mm(5), d.one(b, CircleShape.class).getRadius(), 1e-6);

        // A triangle on y = 600, x = 100 and x + y = 800. Each tangent pick below lies on one of
        // its sides: (170, 630) satisfies 170 + 630 = 800.
        LineShape l1 = d.put(new LineShape(d.doc.getLineStyle(), p(100, 600), p(200, 600)));
        LineShape l2 = d.put(new LineShape(d.doc.getLineStyle(), p(100, 600), p(100, 700)));
        LineShape l3 = d.put(new LineShape(d.doc.getLineStyle(), p(100, 700), p(200, 600)));
        b = d.shapes();
        for (Point2d at : new Point2d[] {p(150, 600), p(100, 650), p(170, 630)}) {
            d.perform(s.m_SnapTangentToCommand);
            d.click(at, 0);
        }
        CircleShape c = d.one(b, CircleShape.class);
        for (LineShape l : new LineShape[] {l1, l2, l3})
            assertEquals(c.getRadius(), distToLine(c.getCenter(), l), 1e-6);
        b = d.shapes();
        // Tangent picks on l1 and l2, then a typed radius of 3, give a circle mm(3) from both
        // lines.
        for (Point2d at : new Point2d[] {p(180, 600), p(100, 690)}) {
            d.perform(s.m_SnapTangentToCommand);
            d.click(at, 0);
        }
        d.type("Radius", "3");
        c = d.one(b, CircleShape.class);
        assertEquals(mm(3), c.getRadius(), 1e-6);
        assertEquals(mm(3), distToLine(c.getCenter(), l1), 1e-6);

        // a line and two circles, a circle and an arc, two arcs
        for (int i = 0; i < 3; i++) {
            double y = 800 + 100 * i;
            LineShape l = d.put(new LineShape(d.doc.getLineStyle(), p(200, y), p(400, y)));
            DraftShape s1 = i < 2 ? new CircleShape(d.doc.getLineStyle(), p(250, y + 40), 15) : new ArcShape(d.doc.getLineStyle(), p(250, y + 40), 0, 5, 15, null, null);
            DraftShape s2 = i < 1 ? new CircleShape(d.doc.getLineStyle(), p(320, y + 40), 15) : new ArcShape(d.doc.getLineStyle(), p(320, y + 40), 0, 5, 15, null, null);
            d.put(s1);
            d.put(s2);
            b = d.shapes();
            for (Point2d at : new Point2d[] {p(210, y), p(250, y + 55), p(320, y + 55)}) {
                d.perform(s.m_SnapTangentToCommand);
                d.click(at, 0);
            }
            c = d.one(b, CircleShape.class);
            assertEquals(c.getRadius(), distToLine(c.getCenter(), l), 1e-6);
        }
        // CircleRule7 when its first candidate has no solution (NaN)
        GeoMath.Circle t = new CircleRule7(false).solveTangentToTwoCirclesAndLine(p(68, 0), new GeoMath.Line(0, 0, 100, 0),
                p(118, 21), p(118, 43), 22, p(27, 39), p(27, 52), 13);
        // isFinite is false for NaN as well as for infinities.
        assertTrue(Double.isFinite(t.r));
        assertEquals(t.r, t.y, 1e-6);   // touches the line y = 0
    }

    // circ3 (3 points), circ2 (ends of a diameter), ellipse1 (centre and 2 axis points)
    @Test
    public void circlesByPointsAndEllipse() throws Exception {
        d.zoom(100, 1250, 1.8);
        d.activate("circ3");
        // The three points lie on a circle centred at (50, 1200) with radius 30.
        CircleShape c = draw(CircleShape.class, 80, 1200, 50, 1230, 20, 1200);
        d.near(p(50, 1200), c.getCenter());

        d.activate("circ2");
        // The ends of a diameter 40 long give radius 20 and the midpoint (120, 1200) as centre.
        c = draw(CircleShape.class, 100, 1200, 140, 1200);
        assertEquals(20, c.getRadius(), d.tol());
        d.near(p(120, 1200), c.getCenter());

        d.activate("ellipse1");
        // Axis points 40 and 20 from the centre give bounds of 80 by 40.
        Rectangle2D r = draw(EllipseShape.class, 200, 1250, 240, 1250, 200, 1270).getShape().getBounds2D();
        assertEquals(80, r.getWidth(), 2 * d.tol());
        assertEquals(40, r.getHeight(), 2 * d.tol());
    }

    // rect: corner and typed sizes, or two corners; polygon: centre, vertex, count from the Count field
    @Test
    public void rectangleAndPolygon() throws Exception {
        d.zoom(100, 1450, 1.8);
        d.activate("rect");
        List<DraftShape> b = d.shapes();
        // From the corner (0, 1400), dX 20 and dY 10 in preference units. maxY equal to the
        // corner's y means the box extends to smaller y.
        d.click(0, 1400);
        d.type("dX", "20");
        d.type("dY", "10");
        Rectangle2D r = d.one(b, LineShape.class).getShape().getBounds2D();
        assertEquals(mm(20), r.getWidth(), 1e-3);
        assertEquals(mm(10), r.getHeight(), 1e-3);
        assertEquals(1400, r.getMaxY(), d.tol()); // dY goes up the page, as with the Move tool
        // The two-corner form gives a closed path whose width is the x difference, 50.
        LineShape l = draw(LineShape.class, 100, 1400, 150, 1430);
        assertTrue(l.isClosedPath());
        assertEquals(50, l.getShape().getBounds2D().getWidth(), d.tol());

        // Count is typed before the tool is chosen, so the polygon takes 6. Every corner lies 30
        // from the centre (250, 1450).
        d.type("Count", "6");
        d.activate("polygon");
        l = draw(LineShape.class, 250, 1450, 280, 1450);
        java.util.Set<String> corners = new java.util.HashSet<String>();
        for (int i = 0; i < l.getPointCount(); i++) {
            assertEquals(30, l.getPoint(i).distance(p(250, 1450)), d.tol());
            // Each corner is rounded to a whole-number "x,y" key, so a repeated closing corner
            // counts once and exactly six distinct corners remain.
            corners.add(Math.round(l.getPoint(i).x) + "," + Math.round(l.getPoint(i).y));
        }
        assertEquals(6, corners.size());
        d.esc();
        // chosen again, the tool takes the count and the field stays usable at once (checked before any other event)
        JTextField count = d.field("Count");
        // The action is fired and isEnabled is read in one task on the event thread, so no other
        // event runs in between.
        assertTrue(AppFixture.onEdt(() -> {
            d.solver().m_PolygonAction.actionPerformed(new ActionEvent(d.view, ActionEvent.ACTION_PERFORMED, ""));
            return count.isEnabled();
        }));
        d.type("Count", "5"); // replaces the count preset from the last one
        // A count of 5 gives 6 points because the closing corner repeats the first one.
        assertEquals(5 + 1, draw(LineShape.class, 250, 1550, 280, 1550).getPointCount()); // the first corner ends it again
    }

    // alpha: click the base point, type in the Text Editor, make it bold, Enter closes it
    @Test
    public void textWithEditor() throws Exception {
        d.zoom(100, 1650, 1.8);
        d.activate("alpha");
        List<DraftShape> b = d.shapes();
        d.click(20, 1600);
        javax.swing.JDialog dialog = AppFixture.dialog("Text Editor");
        javax.swing.JTextPane pane = AppFixture.findAll(dialog, javax.swing.JTextPane.class).get(0);
        // Waits up to 100 tries, 50 ms apart, for the pane to take focus, asking again each time.
        for (int i = 0; i < 100 && !AppFixture.onEdt(() -> pane.hasFocus()); i++) {
            AppFixture.onEdt(() -> pane.requestFocusInWindow());
            Thread.sleep(50);
        }
        AppFixture.onEdt(() -> {
            pane.selectAll();
            pane.replaceSelection("Hello");
            return null;
        });
        javax.swing.JMenu edit = dialog.getJMenuBar().getMenu(0); // Copy, Cut, Paste, -, Undo, Redo
        // Item 4 is Undo and item 5 is Redo, counting the separator at index 3. Undo empties the
        // pane and Redo restores "Hello".
        AppFixture.onEdt(() -> { edit.getItem(4).doClick(); return null; });
        assertEquals(0, pane.getDocument().getLength());
        AppFixture.onEdt(() -> { edit.getItem(5).doClick(); return null; });
        assertEquals("Hello", pane.getDocument().getText(0, pane.getDocument().getLength()));
        AppFixture.onEdt(() -> {
            pane.selectAll();
            // The bold button is found by its tooltip and clicked while all the text is selected.
            for (javax.swing.AbstractButton t : AppFixture.findAll(dialog, javax.swing.AbstractButton.class))
                if (ToolTips.getToolTip("textstylebold").equals(t.getToolTipText()))
                    t.doClick();
            javax.swing.KeyStroke enter = javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0);
            ((javax.swing.Action) pane.getInputMap().get(enter)).actionPerformed(new java.awt.event.ActionEvent(pane, 0, ""));
            return null;
        });
        tallaVan.e2.TextPrimitive t = d.one(b, tallaVan.e2.TextPrimitive.class);
        assertEquals("Hello", t.getText());
        // Character 1 lies inside "Hello", so its attributes show the bold style.
        assertTrue(javax.swing.text.StyleConstants.isBold(t.getStyledDocument().getCharacterElement(1).getAttributes()));
        d.near(p(20, 1600), t.getPosition());
        assertTrue(!AppFixture.onEdt(() -> dialog.isShowing()));
    }

    // a new text sized once (as its first paint does) has its extents where its outline is
    @Test
    public void newTextExtents() throws Exception {
        // Built and sized directly, without a document or a tool. The identity transform makes the
        // extents comparable with the outline bounds.
        tallaVan.e2.TextPrimitive t = new tallaVan.e2.TextPrimitive(p(100, 1600));
        t.insertString("Hello", "SansSerif", 12);
        t.recalcSize(true);
        assertEquals(t.getOutline().getBounds2D().getMinY(), t.getExtents(new jApp.Transform2d(), false).y1, 1e-6);
    }

    // hatch: select a closed boundary with the select tool, press hatch
    @Test
    public void hatchSelection() throws Exception {
        d.zoom(100, 1850, 1.8);
        // A closed 60 by 40 box, selected by a click on its top edge at (30, 1800). Choosing hatch
        // with a selection makes the area at once, with exact bounds.
        LineShape box = d.put(new LineShape(d.doc.getLineStyle(), new Point2d[] {p(0, 1800), p(60, 1800), p(60, 1840), p(0, 1840)}, true, null, null));
        d.activate("select");
        d.click(30, 1800);
        assertTrue(d.doc.getSelection().contains(box));
        List<DraftShape> b = d.shapes();
        d.activate("hatch");
        Rectangle2D r = d.one(b, tallaVan.e2.HatchedArea.class).getShape().getBounds2D();
        assertEquals(60, r.getWidth(), 1e-6);
        assertEquals(40, r.getHeight(), 1e-6);
        // two open polylines close an area only with the second traced back from its far end
        d.put(new LineShape(d.doc.getLineStyle(), new Point2d[] {p(100, 1800), p(160, 1800), p(160, 1840)}, false, null, null));
        d.put(new LineShape(d.doc.getLineStyle(), new Point2d[] {p(100, 1800), p(100, 1840), p(160, 1840)}, false, null, null));
        d.activate("select");
        // The first click selects the polyline through (130, 1800), and the shift-click at (100,
        // 1820) adds the second. Both run from (100, 1800) to (160, 1840).
        d.click(130, 1800);
        d.click(p(100, 1820), java.awt.event.InputEvent.SHIFT_DOWN_MASK);
        b = d.shapes();
        d.activate("hatch");
        // (110, 1830) lies inside the area the two polylines enclose.
        assertTrue(d.one(b, tallaVan.e2.HatchedArea.class).getShape().contains(110, 1830));
    }
}

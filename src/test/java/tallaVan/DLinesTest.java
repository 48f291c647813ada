/*
 * Checks how the line, polyline, spline and vertex-editing tools build shapes from clicks, typed
 * field values, options and snap commands. All tests share one ToolDriver class rule, and so one
 * document and view; s holds that driver's rule solver for its snap commands. Each check records
 * d.shapes() before a sequence of inputs, then gets the shape of the expected type that the
 * sequence added with d.one or d.added. Each test zooms to its own area of the drawing before it
 * clicks.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jApp.Point2d;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

/** The line tool's 13 rules, chosen by what is clicked, picked (with a snap) and typed. */
public class DLinesTest {
    /**
     * One driver for the whole class, so shapes from earlier tests stay in the shared document.
     */
    @ClassRule
    public static final ToolDriver d = new ToolDriver();
    /**
     * Set once in open from the driver; the snap commands are fields of this solver.
     */
    static DraftRuleSolver s;

    @BeforeClass
    public static void open() throws Exception {
        s = d.solver();
    }

    static <T extends DraftShape> T put(T shape) throws Exception {
        return d.put(shape);
    }

    static Point2d p(double x, double y) {
        return new Point2d(x, y);
    }

    /**
     * The perpendicular distance from c to the infinite line through l's first two points: the
     * absolute cross product divided by the segment length. For (0, 0) to (100, 0) and c = (150,
     * 50): |100 * (0 - 50) - (0 - 150) * 0| / 100 = 50. The end points must differ, or the
     * division is 0 / 0.
     */
    static double distToLine(Point2d c, LineShape l) {
        Point2d a = l.getPoint(0), b = l.getPoint(1);
        return Math.abs((b.x - a.x) * (a.y - c.y) - (a.x - c.x) * (b.y - a.y)) / a.distance(b);
    }

    @Test
    public void thirteenWays() throws Exception {
        // ref lies on y = 0 from x 0 to 100 and serves the extends-to, orthogonal and parallel
        // snaps. Every circle and arc has radius 10, so a tangent line lies 10 from its centre.
        LineShape ref = put(new LineShape(d.doc.getLineStyle(), p(0, 0), p(100, 0)));
        CircleShape c1 = put(new CircleShape(d.doc.getLineStyle(), p(150, 50), 10));
        CircleShape c2 = put(new CircleShape(d.doc.getLineStyle(), p(200, 50), 10));
        ArcShape a1 = put(new ArcShape(d.doc.getLineStyle(), p(150, 150), 0, Math.PI, 10, null, null));
        ArcShape a2 = put(new ArcShape(d.doc.getLineStyle(), p(200, 150), 0, Math.PI, 10, null, null));
        CircleShape c3 = put(new CircleShape(d.doc.getLineStyle(), p(250, 50), 10));
        ArcShape a3 = put(new ArcShape(d.doc.getLineStyle(), p(250, 150), 0, Math.PI, 10, null, null));
        ArcShape a4 = put(new ArcShape(d.doc.getLineStyle(), p(300, 150), 0, Math.PI, 10, null, null));
        d.zoom(150, 80, 1.8);
        d.activate("line");
        double tol = d.tol();

        // LineRule4: two points, 45-degree steps once freeangle is off
        List<DraftShape> b = d.shapes();
        // The start is (10, 40) and the end (60, 44), about 4.6 degrees off horizontal (atan(4 /
        // 50)). With freeangle off, the nearest 45-degree step is 0, so both ends get the same y.
        d.click(10, 40);
        d.move(p(60, 44));
        d.option("freeangle", false);
        d.click(60, 44);
        LineShape l = d.one(b, LineShape.class);
        assertEquals(l.getPoint(0).y, l.getPoint(1).y, 1e-9);

        // LineRule7: point, angle, length
        b = d.shapes();
        // The length is typed in preference units, hence fromPrefUnits. An angle of 90 gives a
        // vertical line with equal x.
        d.click(20, 60);
        d.type("Angle", "90");
        d.type("Length", "30");
        l = d.one(b, LineShape.class);
        assertEquals(d.doc.fromPrefUnits(30), l.getPoint(0).distance(l.getPoint(1)), 1e-6);
        assertEquals(l.getPoint(0).x, l.getPoint(1).x, 1e-6);

        // LineRule2: angle, start and end
        b = d.shapes();
        // The angle is typed before both clicks. At 45 degrees the line's |dx| equals its |dy|.
        d.type("Angle", "45");
        d.click(30, 60);
        d.click(60, 70);
        l = d.one(b, LineShape.class);
        assertEquals(Math.abs(l.getPoint(1).x - l.getPoint(0).x), Math.abs(l.getPoint(1).y - l.getPoint(0).y), 1e-6);

        // LineRule1: point, angle, up to a line (extends-to snap)
        b = d.shapes();
        // From (50, 30) at 90 degrees, the extends-to snap picked on ref ends the line where x =
        // 50 meets y = 0, at (50, 0), not at the picked point (80, 0).
        d.click(50, 30);
        d.type("Angle", "90");
        d.perform(s.m_SnapExtendsToCommand);
        d.click(80, 0);
        d.near(p(50, 0), d.one(b, LineShape.class).getPoint(1));

        // LineRule3: point, orthogonal to a line
        b = d.shapes();
        // The foot of the perpendicular from (70, 30) onto y = 0 is (70, 0).
        d.click(70, 30);
        d.perform(s.m_SnapOrthogonalToCommand);
        d.click(90, 0);
        d.near(p(70, 0), d.one(b, LineShape.class).getPoint(1));

        // LineRule8: parallel to a line at a distance, on the cue point's side
        b = d.shapes();
        // The snap picks ref at (40, 0), Length is the offset, and the cue click at y = -20
        // chooses the negative side, so the new line starts at y = -fromPrefUnits(5).
        d.perform(s.m_SnapParallelCommand);
        d.click(40, 0);
        d.type("Length", "5");
        d.click(40, -20);
        l = d.one(b, LineShape.class);
        assertEquals(-d.doc.fromPrefUnits(5), l.getPoint(0).y, 1e-9);

        // LineRule5_1 / 5_2: tangent from a point to a circle / an arc
        b = d.shapes();
        // The tangent from (120, 80) to c1 and the tangent from (120, 180) to a1 must each lie one
        // radius, 10, from the centre, within the zoom-dependent tol.
        d.click(120, 80);
        d.perform(s.m_SnapTangentToCommand);
        d.click(140, 50);
        assertEquals(10, distToLine(c1.getCenter(), d.one(b, LineShape.class)), tol);
        b = d.shapes();
        d.click(120, 180);
        d.perform(s.m_SnapTangentToCommand);
        d.click(150, 160);
        assertEquals(10, distToLine(a1.getCenter(), d.one(b, LineShape.class)), tol);

        // LineRule6_1..6_3: tangent to two circles / arc and circle / two arcs
        Object[][] pairs = {{p(200, 40), p(250, 40), c2, c3}, {p(200, 160), p(250, 60), a2, c3}, {p(250, 160), p(300, 160), a3, a4}};
        for (Object[] pair : pairs) {
            b = d.shapes();
            d.perform(s.m_SnapTangentToCommand);
            d.click(((Point2d) pair[0]).x, ((Point2d) pair[0]).y);
            d.perform(s.m_SnapTangentToCommand);
            d.click(((Point2d) pair[1]).x, ((Point2d) pair[1]).y);
            l = d.one(b, LineShape.class);
            // center is needed because the row holds plain Objects.
            assertEquals(10, distToLine(center(pair[2]), l), tol);
            assertEquals(10, distToLine(center(pair[3]), l), tol);
        }

        // LineRule10_1 / 10_2: from a point normal to an arc / a circle (orthogonal snap)
        b = d.shapes();
        // (142.93, 157.07) lies on a1, about 10 from (150, 150). The line from (150, 190) normal
        // to the arc ends at the arc point on the centre line, (150, 160), not at the picked
        // point.
        d.click(150, 190);
        d.perform(s.m_SnapOrthogonalToCommand);
        d.click(142.93, 157.07);
        d.near(p(150, 160), d.one(b, LineShape.class).getPoint(1));
        b = d.shapes();
        // The same for circle c1: from (150, 20) the normal meets the circle at (150, 40), while
        // the pick is at (160, 50).
        d.click(150, 20);
        d.perform(s.m_SnapOrthogonalToCommand);
        d.click(160, 50);
        d.near(p(150, 40), d.one(b, LineShape.class).getPoint(1));
    }

    // a polyline ended and one closed from the right-click menu (its items say Line)
    @Test
    public void polylineEndAndClose() throws Exception {
        d.zoom(150, 350, 1.8);
        d.activate("polyline1");
        for (String item : new String[] {"End Line", "Close Line"}) {
            List<DraftShape> b = d.shapes();
            // The End run works at y = 300 and the Close run at y = 380, so the two runs never
            // click on each other's shapes.
            double y = item.startsWith("End") ? 300 : 380;
            d.click(0, y);
            d.click(50, y);
            d.click(50, y + 40);
            // The right-click only opens the menu: the line keeps the three clicked points, and
            // only Close Line makes it a closed path.
            d.rightClick(p(100, y + 40), item);
            LineShape l = d.one(b, LineShape.class);
            assertEquals(3, l.getPointCount());
            assertEquals(item.startsWith("Close"), l.isClosedPath());
        }
    }

    // a spline whose segments are chosen with the spline option
    @Test
    public void splineSegmentTypes() throws Exception {
        d.zoom(150, 550, 1.8);
        d.activate("spline1");
        List<DraftShape> b = d.shapes();
        d.click(0, 500);
        // The first click at (0, 500) is followed by eight clicks, each after the spline option is
        // set. They step 40 in x and alternate between y = 560 and y = 500.
        String[] types = {"LINEAR_SEGMENT", "QUADRATIC_SEGMENT", "QUADRATIC_SEGMENT", "CUBIC_SEGMENT", "CUBIC_SEGMENT", "CUBIC_SEGMENT", "SPLINE_SEGMENT", "SPLINE_SEGMENT"};
        for (int i = 0; i < types.length; i++) {
            d.option("spline", types[i]);
            d.click(40 * (i + 1), i % 2 == 0 ? 560 : 500);
        }
        d.rightClick(p(0, 600), "End Spline");
        tallaVan.e2.Spline sp = d.one(b, tallaVan.e2.Spline.class);
        java.util.Set<Integer> kinds = new java.util.HashSet<Integer>();
        // currentSegment returns the kind of segment; the array only receives the coordinates,
        // which are not used. Only LINETO, QUADTO and CUBICTO are checked.
        for (java.awt.geom.PathIterator i = sp.getShape().getPathIterator(null); !i.isDone(); i.next())
            kinds.add(i.currentSegment(new double[6]));
        assertTrue(kinds.contains(java.awt.geom.PathIterator.SEG_LINETO));
        assertTrue(kinds.contains(java.awt.geom.PathIterator.SEG_QUADTO));
        assertTrue(kinds.contains(java.awt.geom.PathIterator.SEG_CUBICTO));
    }

    // a closed spline whose quadratic segment wraps to the first point is drawn as a curve
    @Test
    public void closedSplineWraps() throws Exception {
        d.zoom(150, 950, 1.8);
        d.activate("spline1");
        d.option("spline", "QUADRATIC_SEGMENT");
        List<DraftShape> b = d.shapes();
        d.click(0, 900);
        d.click(40, 960);
        d.rightClick(p(0, 1000), "Close Spline");
        java.awt.geom.PathIterator i = d.one(b, tallaVan.e2.Spline.class).getShape().getPathIterator(null);
        // Skips the first segment, so the next one checked is the first curve after the start.
        i.next();
        assertEquals(java.awt.geom.PathIterator.SEG_QUADTO, i.currentSegment(new double[6]));
    }

    // add a vertex, remove one, split at one
    @Test
    public void vertexPlusMinusSplit() throws Exception {
        d.zoom(150, 750, 1.8);
        // An open polyline from (0, 700) to (100, 700) to (100, 800).
        LineShape l = put(new LineShape(d.doc.getLineStyle(), new Point2d[] {p(0, 700), p(100, 700), p(100, 800)}, false, null, null));
        d.activate("polyplus");
        // The click on the first segment at (50, 700) and the click at (50, 650) insert a vertex
        // at index 1, giving 4 points. The result is looked up as a line shape added other than l.
        d.click(50, 700);
        d.click(50, 650);
        LineShape plus = d.added(java.util.Arrays.asList((DraftShape) l), LineShape.class).get(0);
        assertEquals(4, plus.getPointCount());
        d.near(p(50, 650), plus.getPoint(1));

        d.activate("polyminus");
        // Clicking the vertex (100, 800) removes it from plus itself, leaving (0, 700), (50, 650),
        // (100, 700).
        d.click(100, 800);
        assertEquals(3, plus.getPointCount());
        d.near(p(100, 700), plus.getPoint(2));

        List<DraftShape> b = d.shapes();
        d.activate("polysplit");
        // Splitting at the inner vertex (50, 650) adds two lines, and plus is no longer in the
        // document.
        d.click(50, 650);
        List<LineShape> parts = d.added(b, LineShape.class);
        assertEquals(2, parts.size());
        assertTrue(!d.shapes().contains(plus));
    }

    static Point2d center(Object shape) {
        // Anything that is not a CircleShape is cast to ArcShape, so any other type throws
        // ClassCastException.
        return shape instanceof CircleShape ? ((CircleShape) shape).getCenter() : ((ArcShape) shape).getCenter();
    }
}

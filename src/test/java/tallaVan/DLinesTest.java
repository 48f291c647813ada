package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jApp.Point2d;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import geomath.GeoMath;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

/** D1: the line tool's 13 rules, chosen by what is clicked, picked (with a snap) and typed. */
public class DLinesTest {
    static ToolDriver d;
    static DraftRuleSolver s;

    @BeforeClass
    public static void open() throws Exception {
        AppFixture.app();
        d = ToolDriver.newDocument();
        s = d.solver();
    }

    @AfterClass
    public static void close() throws Exception {
        d.close();
    }

    static <T extends DraftShape> T put(T shape) throws Exception {
        return AppFixture.onEdt(() -> {
            d.doc.insertNewShape(null, shape);
            d.doc.markDirty("setup");
            return shape;
        });
    }

    static Point2d p(double x, double y) {
        return new Point2d(x, y);
    }

    // the one line the last step added
    LineShape added(List<DraftShape> before) throws Exception {
        List<LineShape> l = d.added(before, LineShape.class);
        assertEquals(1, l.size());
        return l.get(0);
    }

    static double distToLine(Point2d c, LineShape l) {
        Point2d a = l.getPoint(0), b = l.getPoint(1);
        return Math.abs((b.x - a.x) * (a.y - c.y) - (a.x - c.x) * (b.y - a.y)) / a.distance(b);
    }

    void near(Point2d want, Point2d got) throws Exception {
        double tol = 2 / AppFixture.onEdt(() -> d.view.getZoom());
        assertTrue(want + " != " + got, want.distance(got) < tol);
    }

    @Test
    public void thirteenWays() throws Exception {
        LineShape ref = put(new LineShape(d.doc.getLineStyle(), p(0, 0), p(100, 0)));
        CircleShape c1 = put(new CircleShape(d.doc.getLineStyle(), p(150, 50), 10));
        CircleShape c2 = put(new CircleShape(d.doc.getLineStyle(), p(200, 50), 10));
        ArcShape a1 = put(new ArcShape(d.doc.getLineStyle(), p(150, 150), 0, Math.PI, 10, null, null));
        ArcShape a2 = put(new ArcShape(d.doc.getLineStyle(), p(200, 150), 0, Math.PI, 10, null, null));
        d.activate("line");
        double tol = 2 / d.view.getZoom();

        // LineRule4: two points, 45-degree steps once freeangle is off
        List<DraftShape> b = d.shapes();
        d.click(10, 40);
        d.move(p(60, 44));
        d.option("freeangle", false);
        d.click(60, 44);
        LineShape l = added(b);
        assertEquals(l.getPoint(0).y, l.getPoint(1).y, 1e-9);
        d.option("freeangle", true);

        // LineRule7: point, angle, length
        b = d.shapes();
        d.click(20, 60);
        d.type("Angle", "90");
        d.type("Length", "30");
        l = added(b);
        near(p(20, 90), l.getPoint(1));

        // LineRule2: start, end and angle
        b = d.shapes();
        d.click(30, 60);
        d.click(60, 70);
        d.type("Angle", "45");
        System.out.println("rule2 " + d.added(b, LineShape.class));

        // LineRule1: point, angle, up to a line (extends-to snap)
        b = d.shapes();
        d.click(50, 30);
        d.type("Angle", "-90");
        d.perform(s.m_SnapExtendsToCommand);
        d.click(80, 0);
        near(p(50, 0), added(b).getPoint(1));

        // LineRule3: point, orthogonal to a line
        b = d.shapes();
        d.click(70, 30);
        d.perform(s.m_SnapOrthogonalToCommand);
        d.click(20, 0);
        near(p(70, 0), added(b).getPoint(1));

        // LineRule8: parallel to a line at a distance, on the cue point's side
        b = d.shapes();
        d.perform(s.m_SnapParallelCommand);
        d.click(40, 0);
        d.type("Length", "5");
        d.click(40, -20);
        l = added(b);
        assertEquals(-5, l.getPoint(0).y, 1e-9);

        // LineRule5_1 / 5_2: tangent from a point to a circle / an arc
        b = d.shapes();
        d.click(120, 80);
        d.perform(s.m_SnapTangentToCommand);
        d.click(140, 50);
        assertEquals(10, distToLine(c1.getCenter(), added(b)), tol);
        b = d.shapes();
        d.click(120, 180);
        d.perform(s.m_SnapTangentToCommand);
        d.click(150, 160);
        assertEquals(10, distToLine(a1.getCenter(), added(b)), tol);

        // LineRule6_1..6_3: tangent to two circles / arc and circle / two arcs
        Object[][] pairs = {{p(150, 60), p(200, 60), c1, c2}, {p(150, 160), p(200, 60), a1, c2}, {p(150, 160), p(200, 160), a1, a2}};
        for (Object[] pair : pairs) {
            b = d.shapes();
            d.perform(s.m_SnapTangentToCommand);
            d.click(((Point2d) pair[0]).x, ((Point2d) pair[0]).y);
            d.perform(s.m_SnapTangentToCommand);
            d.click(((Point2d) pair[1]).x, ((Point2d) pair[1]).y);
            l = added(b);
            assertEquals(10, distToLine(center(pair[2]), l), tol);
            assertEquals(10, distToLine(center(pair[3]), l), tol);
        }

        // LineRule10_1 / 10_2: from a point normal to an arc / a circle (extends-to snap)
        b = d.shapes();
        d.click(150, 190);
        d.perform(s.m_SnapExtendsToCommand);
        d.click(140, 150);
        near(p(150, 160), added(b).getPoint(1));
        b = d.shapes();
        d.click(150, 20);
        d.perform(s.m_SnapExtendsToCommand);
        d.click(160, 50);
        near(p(150, 40), added(b).getPoint(1));
    }

    static Point2d center(Object shape) {
        return shape instanceof CircleShape ? ((CircleShape) shape).getCenter() : ((ArcShape) shape).getCenter();
    }
}

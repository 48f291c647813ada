/*
 * Builds lines, circles and arcs with one shared line style and checks what each intersector
 * returns against a target shape: distances along a line for LineIntersector, angles on the circle
 * or arc for the other two, and crossing points on a polyline for ShapeMath. Expected values are
 * listed in ascending order and compared index by index, so the tests also fix the order of the
 * results.
 */
package geomath;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import jApp.Point2d;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;

/** LineIntersector, CircleIntersector and ArcIntersector on tallaVan.e2 shapes (needs the tallaVan tree). */
public class ShapeIntersectorsTest {
    private static final double EPS = 1e-9;
    private static final LineStyle PEN = new LineStyle(1.0);

    private static LineShape line(double x1, double y1, double x2, double y2) {
        return new LineShape(PEN, new Point2d(x1, y1), new Point2d(x2, y2));
    }

    private static Iterator<DraftShape> shapes(DraftShape... shapes) {
        return Arrays.asList(shapes).iterator();
    }

    private static void assertValues(List<Double> actual, double... expected) {
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], actual.get(i), EPS);
    }

    @Test
    public void lineAgainstLineCircleAndArc() {
        LineIntersector li = new LineIntersector();
        // The segment runs from (0,0) to (10,0); the crossing at x=12 lies past its end and is
        // dropped, and the arc about (2,0) spanning angles 0 to π/2 meets the axis only at (3,0),
        // since (1,0) is off it.
        List<LineIntersection> found = li.findIntersections(new Point2d(5, 1), line(0, 0, 10, 0), shapes(
                line(4, -1, 4, 1),                                   // crosses at x=4
                line(12, -1, 12, 1),                                 // beyond the segment's end
                new CircleShape(PEN, new Point2d(7, 0), 1),          // x=6 and x=8
                new ArcShape(PEN, new Point2d(2, 0), 0, Math.PI / 2, 1, null, null)), // x=3 only
                false);
        // Distances count from the segment's start at the origin along its direction, so crossings
        // at x=3, 4, 6 and 8 give those same numbers.
        double[] distances = found.stream().mapToDouble(LineIntersection::getDistance).toArray();
        assertEquals(4, distances.length);
        assertEquals(3, distances[0], EPS);
        assertEquals(4, distances[1], EPS);
        assertEquals(6, distances[2], EPS);
        assertEquals(8, distances[3], EPS);
        assertEquals(5, li.getDistance(), EPS);   // projection of the reference point
    }

    @Test
    public void circleAgainstLineAndCircle() {
        CircleIntersector ci = new CircleIntersector();
        CircleShape circle = new CircleShape(PEN, new Point2d(0, 0), 1);
        // Angles are measured at the circle's center from the positive x axis: the line x=0 meets
        // the unit circle at (0,-1) and (0,1), giving -π/2 and π/2.
        assertValues(ci.findIntersections(new Point2d(1, 0), circle, shapes(line(0, -2, 0, 2))),
                -Math.PI / 2, Math.PI / 2);
        assertValues(ci.findIntersections(new Point2d(1, 0), circle, shapes(line(0, 0.5, 0, 2))),
                Math.PI / 2);                                       // segment reaches one side only
        // Two unit circles with centers one apart cross at (0.5, ±√3/2), which lie at ±π/3 seen
        // from the origin.
        assertValues(ci.findIntersections(new Point2d(1, 0), circle,
                shapes(new CircleShape(PEN, new Point2d(1, 0), 1))), -Math.PI / 3, Math.PI / 3);
    }

    @Test
    public void arcAgainstLine() {
        ArcIntersector ai = new ArcIntersector();
        ArcShape upper = new ArcShape(PEN, new Point2d(0, 0), 0, Math.PI, 1, null, null);
        // The upper arc spans 0 to π, so with false the crossing (0,-1) at -π/2 is dropped; with
        // true the list also holds 0 and π, the arc's end angles.
        assertValues(ai.findIntersections(new Point2d(1, 0), upper, shapes(line(0, -2, 0, 2)), false),
                Math.PI / 2);                                       // (0,-1) is off the arc
        assertValues(ai.findIntersections(new Point2d(1, 0), upper, shapes(line(0, -2, 0, 2)), true),
                0, Math.PI / 2, Math.PI);
        assertValues(ai.findIntersections(new Point2d(1, 0), upper,
                shapes(new CircleShape(PEN, new Point2d(1, 0), 1)), false), Math.PI / 3); // -pi/3 is off the arc
    }

    @Test
    public void polylineAgainstLine() {
        // The path runs (0,0), (10,0), (10,10); the line y=5 from x=5 to 15 misses the first
        // segment and crosses the second at (10,5).
        LineShape polyline = new LineShape(PEN, new Point2d[] {new Point2d(0, 0), new Point2d(10, 0), new Point2d(10, 10)}, false, null, null);
        Point2d[] found = ShapeMath.calculateIntersections(polyline, line(5, 5, 15, 5));
        assertEquals(1, found.length);   // on the second segment
        assertEquals(0, found[0].distance(new Point2d(10, 5)), EPS);
    }
}

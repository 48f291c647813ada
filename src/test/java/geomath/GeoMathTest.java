package geomath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

import jApp.Point2d;

/** The intersection rules LineIntersector, CircleIntersector and ArcIntersector rest on. */
public class GeoMathTest {
    private static final double EPS = 1e-9;

    private static void assertPoints(Point2d[] actual, double... xy) {
        assertEquals(xy.length / 2, actual.length);
        // Sorted by x, then y, so expected pairs must be listed in that order whatever order
        // intersect returns.
        Point2d[] sorted = actual.clone();
        Arrays.sort(sorted, Comparator.comparingDouble((Point2d p) -> p.x).thenComparingDouble(p -> p.y));
        for (int i = 0; i < sorted.length; i++) {
            assertEquals(xy[2 * i], sorted[i].x, EPS);
            assertEquals(xy[2 * i + 1], sorted[i].y, EPS);
        }
    }

    @Test
    public void lineLine() {
        GeoMath.Line a = new GeoMath.Line(0, 0, 2, 2);
        GeoMath.Line b = new GeoMath.Line(0, 2, 2, 0);
        assertPoints(GeoMath.intersect(a, b), 1, 1);
        // the lines are infinite: the crossing may lie outside the segments, contains() tells
        Point2d[] outside = GeoMath.intersect(a, new GeoMath.Line(3, 0, 3, 1));
        // Line x=3 meets y=x at (3,3), past the segment's end at (2,2).
        assertPoints(outside, 3, 3);
        assertTrue(a.contains(new Point2d(1, 1)));
        assertFalse(a.contains(outside[0]));
        // No crossing yields null here, not an empty array.
        assertNull(GeoMath.intersect(a, new GeoMath.Line(0, 1, 1, 2)));   // parallel
    }

    @Test
    public void lineCircle() {
        GeoMath.Circle c = new GeoMath.Circle(new Point2d(1, 1), 2);
        // The line y=1 passes through the centre (1,1), so it meets the circle at x = 1 ± 2.
        assertPoints(GeoMath.intersect(new GeoMath.Line(-5, 1, 5, 1), c), -1, 1, 3, 1);
        assertPoints(GeoMath.intersect(c, new GeoMath.Line(1, -5, 1, 5)), 1, -1, 1, 3);
        // The line y=4 is 3 from the centre, more than the radius 2.
        assertNull(GeoMath.intersect(new GeoMath.Line(-5, 4, 5, 4), c));  // misses
    }

    @Test
    public void circleCircle() {
        GeoMath.Circle c1 = new GeoMath.Circle(0, 0, 1);
        // Unit circles with centres 1 apart cross at x = 0.5, y = ±sqrt(1 - 0.25) = ±0.866.
        double h = Math.sqrt(3) / 2;
        assertPoints(GeoMath.intersect(c1, new GeoMath.Circle(1, 0, 1)), 0.5, -h, 0.5, h);
        // Circles apart, concentric, or one inside the other all yield null.
        assertNull(GeoMath.intersect(c1, new GeoMath.Circle(3, 0, 1)));   // apart
        assertNull(GeoMath.intersect(c1, new GeoMath.Circle(0, 0, 2)));   // concentric
        assertNull(GeoMath.intersect(c1, new GeoMath.Circle(0.2, 0, 0.5))); // one inside the other
    }

    @Test
    public void tangentAndFilletWithoutSolution() {
        // overlapping circles have no inner tangent; circles far apart or a line far off have no fillet
        assertNull(GeoMath.tangent(new GeoMath.Circle(0, 0, 1), new Point2d(0, 1), new GeoMath.Circle(1, 0, 1), new Point2d(1, -1)));
        assertNull(GeoMath.fillet(new GeoMath.Circle(0, 0, 1), new GeoMath.Circle(10, 0, 1), new Point2d(5, 0), 1));
        assertNull(GeoMath.fillet(new GeoMath.Line(0, 5, 10, 5), new GeoMath.Circle(0, 0, 1), new Point2d(0, 3), 1));
    }

    @Test
    public void arcs() {
        Point2d center = new Point2d(0, 0);
        // counter-clockwise quarter from 0 to 90 degrees
        assertTrue(GeoMath.arcContains(center, 0, Math.PI / 2, new Point2d(1, 1)));
        assertFalse(GeoMath.arcContains(center, 0, Math.PI / 2, new Point2d(-1, 1)));
        // clockwise arc (negative sweep) from 0 to -90 degrees
        assertTrue(GeoMath.arcContains(0, -Math.PI / 2, -Math.PI / 4));
        assertFalse(GeoMath.arcContains(0, -Math.PI / 2, Math.PI / 4));
        // an arc over the 0/360 degree seam
        assertTrue(GeoMath.arcContains(1.5 * Math.PI, Math.PI, 0.1));
        // distance along the arc from its start, in the arc's direction
        assertEquals(Math.PI / 4, GeoMath.arcDistance(0, Math.PI / 2, Math.PI / 4), EPS);
        // The distance is positive in the arc's own direction, so a clockwise arc gives π/4 for
        // -π/4.
        assertEquals(Math.PI / 4, GeoMath.arcDistance(0, -Math.PI / 2, -Math.PI / 4), EPS);
        // Angles are measured from the positive x axis: (0,2) seen from the origin is π/2.
        assertEquals(Math.PI / 2, GeoMath.angle(center, new Point2d(0, 2)), EPS);
    }
}

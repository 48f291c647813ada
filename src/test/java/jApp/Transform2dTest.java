/*
 * Checks the order in which composed transforms apply, that the inverse maps a transformed point
 * back, that transforming into a given point writes into and returns that point, and that a zero
 * scale has no inverse.
 */
package jApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class Transform2dTest {
    private static final double EPS = 1e-9;

    private static void assertPoint(double x, double y, Point2d p) {
        assertEquals(x, p.x, EPS);
        assertEquals(y, p.y, EPS);
    }

    @Test
    public void compositionAppliesInOrder() {
        // rotate 90 degrees about (1,0), then move by (0,2)
        Transform2d t = TransformFactory.getRotateInstance(Math.PI / 2, new Point2d(1, 0));
        // preConcatenate applies its argument after t: (2,0) rotates about (1,0) to (1,1) and then
        // moves up 2 to (1,3), while the center (1,0) is fixed by the rotation and ends at (1,2).
        t.preConcatenate(TransformFactory.getTranslateInstance(new Point2d(0, 2)));
        assertPoint(1, 3, t.transform(new Point2d(2, 0)));
        assertPoint(1, 2, t.transform(new Point2d(1, 0)));

        // concatenate applies the argument first: scale, then translate
        Transform2d s = TransformFactory.getTranslateInstance(5, 0);
        s.concatenate(TransformFactory.getScaleInstance(2, 3));
        // (1,1) scales to (2,3), then translates by 5 in x to (7,3).
        assertPoint(7, 3, s.transform(new Point2d(1, 1)));
    }

    @Test
    public void inverseUndoesTheTransform() {
        Transform2d t = TransformFactory.getRotateInstance(0.7, 3, -1);
        t.preConcatenate(TransformFactory.getScaleInstance(2, 0.5));
        Point2d p = new Point2d(4.5, -2.25);
        Point2d q = t.transform(p);
        assertPoint(p.x, p.y, t.getInverse().transform(q));
        assertPoint(p.x, p.y, t.createInverse().transform(q, null));
    }

    @Test
    public void transformIntoGivenPoint() {
        Transform2d t = Transform2d.getTranslateInstance(1, 2);
        Point2d p = new Point2d(3, 4);
        assertSame(p, t.transform(p, p));
        assertPoint(4, 6, p);
    }

    @Test(expected = IllegalStateException.class)
    public void singularTransformHasNoInverse() {
        // A scale of 0 in x collapses the plane onto a line, so no inverse exists and getInverse
        // throws IllegalStateException.
        TransformFactory.getScaleInstance(0, 1).getInverse();
    }
}

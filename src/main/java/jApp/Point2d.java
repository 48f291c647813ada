/*
 * Extends Point2D.Double with vector arithmetic. add, substract, scale and negate each build a new
 * point and leave both operands untouched.
 */
package jApp;

import java.awt.geom.Point2D;

/** A 2-D point or vector; the arithmetic methods return new points. */
public class Point2d extends Point2D.Double {
    static final long serialVersionUID = 1L;

    public Point2d() {
    }

    public Point2d(double x, double y) {
        super(x, y);
    }

    public Point2d(Point2D p) {
        super(p.getX(), p.getY());
    }

    public Point2d add(Point2d p) {
        return new Point2d(x + p.x, y + p.y);
    }

    public Point2d substract(Point2d p) {
        return new Point2d(x - p.x, y - p.y);
    }

    public Point2d scale(double s) {
        return new Point2d(x * s, y * s);
    }

    public Point2d negate() {
        return new Point2d(-x, -y);
    }

    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Skips the square root, which is enough for comparing distances: from (0,0) to (3,4) this
     * gives 25.
     */
    public double distance_sqr(Point2d p) {
        double dx = x - p.x, dy = y - p.y;
        return dx * dx + dy * dy;
    }

    /**
     * Returns a plain Point2D.Double copy, detached from this point.
     */
    public Point2D asPoint2D() {
        return new Point2D.Double(x, y);
    }
}

/*
 * Keeps a box as its minimum corner (x1,y1) and maximum corner (x2,y2), and grows it through
 * union, which returns new boxes. The empty box has infinite minimum and negative-infinite
 * maximum, so its first union with a point or box yields exactly that point or box.
 */
package jApp;

import java.awt.geom.Rectangle2D;

/** Axis-aligned box given by its corners (x1,y1) and (x2,y2); new Rectangle2d() is empty. */
public class Rectangle2d {
    public double x1, y1, x2, y2;

    public Rectangle2d() {
        this(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    public Rectangle2d(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public Rectangle2d(Point2d p1, Point2d p2) {
        // The coordinates are ordered, so the two points may be any opposite corners.
        this(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
    }

    public Rectangle2d union(Rectangle2d r) {
        return new Rectangle2d(Math.min(x1, r.x1), Math.min(y1, r.y1), Math.max(x2, r.x2), Math.max(y2, r.y2));
    }

    public Rectangle2d union(Point2d p) {
        return new Rectangle2d(Math.min(x1, p.x), Math.min(y1, p.y), Math.max(x2, p.x), Math.max(y2, p.y));
    }

    public Rectangle2D asRectangle2D() {
        // Width and height are x2 - x1 and y2 - y1; for the empty box both come out as negative
        // infinity.
        return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
    }
}

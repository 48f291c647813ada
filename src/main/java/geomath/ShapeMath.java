/*
 * Computes the crossing points between a pair of draft shapes, either all of them or the one
 * nearest a given point. The two public dispatchers reorder the pair so that a line comes first
 * and an arc comes before a circle. They then hand the concrete types to private overloads, which
 * reduce arcs and circles to GeoMath circles and polylines to segments before calling
 * GeoMath.intersect. Pairs without a matching overload fall back to the line-segment lists of both
 * shapes. Further overloads work directly on segment lists, and an older routine searches one
 * polyline for its self-crossings.
 */
package geomath;

import geomath.GeoMath.Circle;
import geomath.GeoMath.Line;

import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.util.Arrays;
import java.util.LinkedList;

public class ShapeMath
{
    /**
     * Uses only the segment of each polyline found at the given point, and returns the first
     * crossing GeoMath reports, or null.
     */
    private static Point2d calculateIntersection(LineShape shape1,Point2d p1,LineShape shape2,Point2d p2) {
        Line l1=shape1.getSegment(p1);
        Line l2=shape2.getSegment(p2);
        Point2d p[]=GeoMath.intersect(l1,l2);
        if (p!=null) return p[0];
        return null;
    }
    private static Point2d[] calculateIntersection(LineShape shape1,LineShape shape2) {
        return calculateIntersection(shape1.asLineSegments(),shape2.asLineSegments());
    }
    /**
     * The segment at the given point is intersected with the arc's whole circle, and
     * GeoMath.findNearest picks the returned point for at.
     */
    private static Point2d calculateIntersection(Point2d at,LineShape shape1,ArcShape shape2) {
        Line l1=shape1.getSegment(at);
        Circle c1=shape2.asGeoMathCircle();
        Point2d p[]=GeoMath.intersect(l1, c1);
        if (p!=null) return GeoMath.findNearest(at, p);
        return null;
    }
    /**
     * Gathers every point each segment yields against the circle, in segment order; the result is
     * an empty array, not null, when there are none.
     */
    private static Point2d[] calculateIntersection(LineShape shape1,Circle c1) {
        LinkedList<Point2d> points=new LinkedList<Point2d>();
        for(Line l1:shape1.asLineSegments()) {
            Point2d p[]=GeoMath.intersect(l1, c1);
            if (p!=null) points.addAll(Arrays.asList(p));
        }
        return points.toArray(new Point2d[0]);
    }
    /**
     * Arcs and circles both go through the same circle-based routine.
     */
    private static Point2d[] calculateIntersection(LineShape shape1,ArcShape shape2) {
        return calculateIntersection(shape1,shape2.asGeoMathCircle());
    }
    private static Point2d calculateIntersection(Point2d at,LineShape shape1,CircleShape shape2) {
        Line l1=shape1.getSegment(at);
        Circle c1=shape2.asGeoMathCircle();
        Point2d p[]=GeoMath.intersect(l1, c1);
        if (p!=null) return GeoMath.findNearest(at, p);
        return null;
    }
    private static Point2d[] calculateIntersection(LineShape shape1,CircleShape shape2) {
        return calculateIntersection(shape1,shape2.asGeoMathCircle());
    }
    /**
     * The arc-arc, arc-circle and circle-circle nearest cases all intersect full circles and let
     * findNearest choose among the results.
     */
    private static Point2d calculateIntersection(Point2d at,ArcShape shape1,ArcShape shape2) {
        Circle c1=shape1.asGeoMathCircle();
        Circle c2=shape2.asGeoMathCircle();
        Point2d p[]=GeoMath.intersect(c1, c2);
        if (p!=null) return GeoMath.findNearest(at, p);
        return null;
    }
    /**
     * Passes GeoMath.intersect's result through unchanged, null included, unlike the line
     * overloads, which build an array.
     */
    private static Point2d[] calculateIntersection(ArcShape shape1,ArcShape shape2) {
        Circle c1=shape1.asGeoMathCircle();
        Circle c2=shape2.asGeoMathCircle();
        return GeoMath.intersect(c1, c2);
    }
    private static Point2d calculateIntersection(Point2d at,ArcShape shape1,CircleShape shape2) {
        Circle c1=shape1.asGeoMathCircle();
        Circle c2=shape2.asGeoMathCircle();
        Point2d p[]=GeoMath.intersect(c1, c2);
        if (p!=null) return GeoMath.findNearest(at, p);
        return null;
    }
    private static Point2d[] calculateIntersection(ArcShape shape1,CircleShape shape2) {
        Circle c1=shape1.asGeoMathCircle();
        Circle c2=shape2.asGeoMathCircle();
        return GeoMath.intersect(c1, c2);
    }
    private static Point2d calculateIntersection(Point2d at,CircleShape shape1,CircleShape shape2){
        Circle c1=shape1.asGeoMathCircle();
        Circle c2=shape2.asGeoMathCircle();
        Point2d p[]=GeoMath.intersect(c1, c2);
        if (p!=null) return GeoMath.findNearest(at, p);
        return null;
    }
    private static Point2d[] calculateIntersection(CircleShape shape1,CircleShape shape2) {
        Circle c1=shape1.asGeoMathCircle();
        Circle c2=shape2.asGeoMathCircle();
        return GeoMath.intersect(c1, c2);
    }
    /**
     * Function returns array of intersections for a pair of shapes.
     * @param shape1 One of a shapes.
     * @param shape2 Another shape.
     * @return Point2d array containing all intersections found.
     */
    public static Point2d[] calculateIntersections(DraftShape shape1,DraftShape shape2) {
        // Moves a line into shape1 whenever shape2 is one: (Circle, Line) becomes (Line, Circle).
        if (shape2 instanceof LineShape) {
            DraftShape t=shape1;
            shape1=shape2;
            shape2=t;
        }
        // Puts an arc ahead of a shape that is not a line, so (Circle, Arc) becomes (Arc, Circle)
        // and arc-circle pairs in either order reach the arc branch.
        if (!(shape1 instanceof LineShape) && (shape2 instanceof ArcShape)) {
            DraftShape t=shape1;
            shape1=shape2;
            shape2=t;
        }
        if (shape1 instanceof LineShape) {
            if (shape2 instanceof LineShape) {
                return calculateIntersection((LineShape)shape1, (LineShape)shape2);
            }
            if (shape2 instanceof ArcShape) {
                return calculateIntersection((LineShape)shape1, (ArcShape)shape2);
            }
            if (shape2 instanceof CircleShape) {
                return calculateIntersection((LineShape)shape1, (CircleShape)shape2);
            }
        }
        if (shape1 instanceof ArcShape) {
            if (shape2 instanceof ArcShape) {
                return calculateIntersection((ArcShape)shape1, (ArcShape)shape2);
            }
            if (shape2 instanceof CircleShape) {
                return calculateIntersection((ArcShape)shape1, (CircleShape)shape2);
            }
        }
        if (shape1 instanceof CircleShape && shape2 instanceof CircleShape) {
            return calculateIntersection((CircleShape)shape1, (CircleShape)shape2);
        }
        // Any other combination is compared through both shapes' segment lists.
        return calculateIntersection(shape1.asLineSegments(),shape2.asLineSegments());
    }
    /**
     * Finds the intersection of two shapes nearest to
     * point "at".
     */
    public static Point2d calculateIntersection(Point2d at,DraftShape shape1,DraftShape shape2) {
        // Applies the same reordering as calculateIntersections, so the nearest-point overloads
        // need only one argument order.
        if (shape2 instanceof LineShape) {
            DraftShape t=shape1;
            shape1=shape2;
            shape2=t;
        }
        if (!(shape1 instanceof LineShape) && (shape2 instanceof ArcShape)) {
            DraftShape t=shape1;
            shape1=shape2;
            shape2=t;
        }
        if (shape1 instanceof LineShape) {
            if (shape2 instanceof LineShape) {
                // The point at picks the local segment on both polylines.
                return calculateIntersection((LineShape)shape1, at, (LineShape)shape2, at);
            }
            if (shape2 instanceof ArcShape) {
                return calculateIntersection(at, (LineShape)shape1, (ArcShape)shape2);
            }
            if (shape2 instanceof CircleShape) {
                return calculateIntersection(at, (LineShape)shape1, (CircleShape)shape2);
            }
        }
        if (shape1 instanceof ArcShape) {
            if (shape2 instanceof ArcShape) {
                return calculateIntersection(at, (ArcShape)shape1, (ArcShape)shape2);
            }
            if (shape2 instanceof CircleShape) {
                return calculateIntersection(at, (ArcShape)shape1, (CircleShape)shape2);
            }
        }
        if (shape1 instanceof CircleShape && shape2 instanceof CircleShape) {
            return calculateIntersection(at, (CircleShape)shape1, (CircleShape)shape2);
        }
        return calculateIntersection(at, shape1.asLineSegments(),shape2.asLineSegments());
    }
    /**
     * Tests every segment pair and keeps the first point of each result, replacing the best point
     * only when a new one is strictly nearer, so the earliest of equally near points wins; returns
     * null when no pair yields a point.
     */
    public static Point2d calculateIntersection(Point2d at,LinkedList<Line> lst1,LinkedList<Line> lst2) {
        Point2d pp=null;
        double pd=0.0;
        for(Line l1:lst1) {
            for(Line l2:lst2) {
                Point2d p[]=GeoMath.intersect(l1, l2);
                if (p!=null) {
                    double d=at.distance(p[0]);
                    if (pp==null || (d<pd)) {
                        pp=p[0];
                        pd=d;
                    }
                }
                
            }
        }
        return pp;
    }
    /**
     * Gathers the first point of each pair's GeoMath.intersectx result, looping over lst1 and then
     * lst2, into an array that is empty when nothing is found.
     */
    public static Point2d[] calculateIntersection(LinkedList<Line> lst1,LinkedList<Line> lst2) {
        Point2d pp=null;
        double pd=0.0;
        LinkedList<Point2d> points=new LinkedList<Point2d>();
        for(Line l1:lst1) {
            for(Line l2:lst2) {
                Point2d p[]=GeoMath.intersectx(l1, l2);
                if (p!=null) {
                    points.add(p[0]);
               }
                
            }
        }
        return points.toArray(new Point2d[0]);
    }
    /**
     * Pairs each segment of a single list with every segment of that same list, itself included,
     * and returns the crossing nearest at; GeoMath.intersectx decides which pairs yield a point.
     */
    public static Point2d calculateIntersection(Point2d at,LinkedList<Line> lst) {
        Point2d pp=null;
        double pd=0.0;
        for(Line l1:lst) {
            for(Line l2:lst) {
                Point2d p[]=GeoMath.intersectx(l1, l2);
                if (p!=null) {
                    double d=at.distance(p[0]);
                    if (pp==null || (d<pd)) {
                        pp=p[0];
                        pd=d;
                    }
                }
                
            }
        }
        return pp;
    }
    /**
     * OBSOLETE
     * Function calculates the intersection point along the polyline.
     * The final intersection is selected as a point on any of segments
     * which is closest to "at".
     * <b>Closed polylines are treated as polylines with two identical end vertexes !</b>
     */
    public static Point2d calculateIntersectionOBSOLETE(Point2d at,LineShape shape) {
        int n=shape.getPointCount();
        // Fewer than three points gives null.
        if (n<3) return null;
        // For a closed path, n grows by one so the loops reach the closing segment, whose end
        // index wraps: with 4 points, segment 3 runs from point 3 to point 4 % 4 = 0.
        if (shape.isClosedPath()) n++;
        // Each of the (n-1) x (n-1) segment pairs adds at most one point, which fits within the
        // n*n slots.
        Point2d ip[]=new Point2d[n*n];
        int ipn=0;
        for(int i=0;i<n-1;i++) {
            Line l1=new Line(shape.getPoint(i),shape.getPoint((i+1)%shape.getPointCount()));
            for(int j=0;j<n-1;j++) {
                Line l2=new Line(shape.getPoint(j),shape.getPoint((j+1)%shape.getPointCount()));
                Point2d x[]=GeoMath.intersect(l1,l2);
                if (x!=null) {
                    double s1=x[0].distance(l2.getP1());
                    double s2=x[0].distance(l2.getP2());
                    // Points whose distance to an end of l2, divided by l2's length, is below 1e-9
                    // are dropped, so on a segment of length 10 a point within 1e-8 of an end is
                    // skipped; this removes the vertices shared by adjacent segments.
                    if (Math.min(s1,s2)/l2.length() < 1E-9) /* intersection is too close to segment's end */ {
                        
                    } else {
                        ip[ipn++]=x[0];
                    }
                }
            }
        }
        // Linear scan for the stored point nearest at; returns null if no point survived.
        Point2d sp=null;
        double d=0.0;
        for(int i=0;i<ipn;i++) {
            double td=at.distance(ip[i]);
            if (sp==null || td<d) {
                d=td;
                sp=ip[i];
            }
        }
        return sp;
    }
}

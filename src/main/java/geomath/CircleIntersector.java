/*
 * Collects the angles, measured from a circle's center, at which other draft shapes cross that
 * circle, and stores the angle of a reference point in the same way. findIntersections intersects
 * the circle with each candidate line segment, arc or circle. It keeps only the crossings that lie
 * within the finite segment or inside the candidate arc, and returns the angles sorted ascending.
 * getDistance returns the reference angle from the last call.
 */
package geomath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Helper class to calculate distance,get distances to intersect fragments
 * between the Vertexes and that distance..
 *
 */
public class CircleIntersector
{
    /**
     * Holds the angle of the reference point as seen from the circle center, in the same measure
     * as the list entries; it is 0.0 before any call.
     */
    private double m_Distance;
    
    public double getDistance() {
        return m_Distance;
    }
    

    public LinkedList<Double> findIntersections(Point2d point, CircleShape shape,Iterator iterator)
    {
        // No end entries are added here, unlike the arc and line versions, since a full circle has
        // no ends.
        LinkedList<Double> ilist=new LinkedList<Double>();
        Point2d cp=shape.getCenter();
        double r=shape.getRadius();
        GeoMath.Circle c=new GeoMath.Circle(cp, r);
        m_Distance=GeoMath.angle(shape.getCenter(),point);
        while (iterator.hasNext()) {
            DraftShape candidate=(DraftShape)iterator.next();
            if (candidate instanceof LineShape) {
                LineShape line=(LineShape)candidate;
                int n=line.getSegmentCount();
                for(int i=0;i<n;i++) {
                    GeoMath.Line cl=line.getSegment(i);
                    Point2d ips[]=GeoMath.intersect(c ,cl);
                    if (ips!=null) {
                        for(int j=0;j<ips.length;j++) {
                            Point2d ip=ips[j];
                            double a=GeoMath.angle(cp, ips[j]);
                            // A crossing counts only when it lies within the segment's own extent,
                            // as checked by cl.contains.
                            if (cl.contains(ip)) {
                                ilist.add(a);
                            }
                        }
                    }
                }
            }
            if (candidate instanceof ArcShape) {
                ArcShape ac=(ArcShape)candidate;
                GeoMath.Circle cl=ac.asGeoMathCircle();
                Point2d ips[]=GeoMath.intersect(c ,cl);
                if (ips!=null) {
                    for(int j=0;j<ips.length;j++) {
                        double a=GeoMath.angle(cp,ips[j]);
                        // Every crossing already lies on this full circle, so only the candidate
                        // arc's span is checked.
                        if (GeoMath.arcContains(ac.getCenter(),
                                ac.getAngle(),
                                ac.getArcAngle(),
                                ips[j])) {
                            ilist.add(a);
                        }
                            
                    }
                }                
            }
            if (candidate instanceof CircleShape) {
                CircleShape cirle=(CircleShape)candidate;
                GeoMath.Circle cl=cirle.asGeoMathCircle();
                Point2d ips[]=GeoMath.intersect(c ,cl);
                if (ips!=null) {
                    for(int j=0;j<ips.length;j++) {
                        Point2d ip=ips[j];
                        double a=GeoMath.angle(cp, ips[j]);
                        // Circle-circle crossings are taken as they are, since neither shape has a
                        // span to test.
                        ilist.add(a);
                    }
                }
            }
        }
        // The list runs from the smallest angle upward and is not rotated to start at the
        // reference angle.
        Collections.sort(ilist);
        return ilist;
    }
}

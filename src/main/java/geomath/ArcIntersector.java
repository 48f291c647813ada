/*
 * Collects the positions along an arc shape where other draft shapes cross it, and records where a
 * reference point falls along the same arc. findIntersections first stores that reference position
 * in m_Distance. It then walks the candidate iterator and intersects the arc's whole circle with
 * each line segment, arc or circle. Crossings are kept only when they lie inside the arc span, and
 * also on the other segment or inside the other arc. Each kept crossing is converted to an arc
 * position with GeoMath.arcDistance, and the list is returned sorted, while getDistance reads the
 * value left by the last call.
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
public class ArcIntersector
{
    /**
     * Position of the reference point along the arc, set by findIntersections; it stays 0.0 until
     * the first call.
     */
    private double m_Distance;
    
    public double getDistance() {
        return m_Distance;
    }
    

    public LinkedList<Double> findIntersections(Point2d point, ArcShape shape,Iterator iterator,boolean includeVertexes)
    {
        final double a0=shape.getAngle();
        final double da=shape.getArcAngle();
        // The angle from the arc center to point is mapped into the same arc-relative measure used
        // for the list entries, so callers can compare it with them directly.
        m_Distance=GeoMath.arcDistance(a0, da,GeoMath.angle(shape.getCenter(),point));
        LinkedList<Double> ilist=new LinkedList<Double>();
        Point2d cp=shape.getCenter();
        double r=shape.getRadius();
        // The arc ends go in as 0 and the absolute sweep, so a sweep of -1.5 gives entries 0 and
        // 1.5 in the same scale as the crossings.
        if (includeVertexes) {
        	ilist.add(0.0d);
        	ilist.add(Math.abs(da));
        }
        // Crossings are computed against the whole circle; the arcContains checks below narrow
        // them to this arc.
        GeoMath.Circle c=new GeoMath.Circle(cp, r);
        while (iterator.hasNext()) {
            // Elements must be DraftShape instances or the cast throws ClassCastException; shapes
            // of other subtypes add no entries.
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
                            // A circle-line crossing counts only if it lies both inside this arc's
                            // span and within the finite segment.
                            if (GeoMath.arcContains(a0, da, a) &&
                                    cl.contains(ip)) {
                                ilist.add(GeoMath.arcDistance(a0, da, a));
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
                        if (GeoMath.arcContains(a0, da, a)) {
                            // Arc crossings must also lie inside the candidate arc's own span,
                            // tested with its center, start angle and sweep.
                            if(GeoMath.arcContains(ac.getCenter(),
                                    ac.getAngle(),
                                    ac.getArcAngle(),
                                    ips[j])) {
                                ilist.add(GeoMath.arcDistance(a0, da, a));
                            }
                            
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
                        // A full circle has no span of its own, so only this arc's span filters
                        // here.
                        if (GeoMath.arcContains(a0, da, a)) {
                            ilist.add(GeoMath.arcDistance(a0, da, a));
                        }
                    }
                }
            }
        }
        // Sorting puts the entries in ascending order along the arc, with the end entries and the
        // crossings interleaved.
        Collections.sort(ilist);
        return ilist;
    }
}

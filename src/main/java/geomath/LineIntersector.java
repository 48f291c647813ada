/*
 * Finds where other draft shapes cross a polyline and expresses each crossing as a distance along
 * the polyline from its first point. findIntersections first walks the segments to find the one
 * nearest a reference point. It stores the foot of the perpendicular from that point, together
 * with its along-line distance, in the fields read by getIntersection and getDistance. It then
 * optionally adds the vertices and intersects every segment with each candidate line, arc or
 * circle. The result is a list of LineIntersection records sorted by distance.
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

public class LineIntersector
{
    /**
     * Foot of the perpendicular onto the nearest segment; null until a call finds one, and left
     * unchanged by a call that finds none.
     */
    private Point2d m_Intersection;
    /**
     * Along-line distance of m_Intersection; -1 after a call that found no perpendicular foot.
     */
    private double m_Distance;
    
    public Point2d getIntersection() {
        return m_Intersection;
    }
    
    public double getDistance() {
        return m_Distance;
    }

    /**
     * This function finds intersections between line segments and other vector entities.
     * NOTE that distances are calculated from the first point of the line.<br><br>
     * @param point reference point whose projection onto the nearest segment is stored as intersection.
     * @param line  The LineShape that under investigation.
     * @param candidates iterator to the group of shapes to be checked for intersections.
     * @return LinkedList of intersection classes. Intersections contain distances and pointers to the line segment which produces the intersection.
     *
     */
    public LinkedList<LineIntersection> findIntersections(Point2d point,
            LineShape line,Iterator candidates,boolean includeVertexes)
    {
        LinkedList<LineIntersection> ilist=new LinkedList<LineIntersection>();
        // Smallest segment-to-point distance so far; the strict test means a tie keeps the earlier
        // segment.
        double mind=Double.MAX_VALUE;
        m_Distance=-1;
        // Running length of the segments before the current one. Example: with segments of length
        // 3 and 4, a point 1 unit into the second segment gets 3 + 1 = 4.
        double len=0.0;
        if (includeVertexes && line.getPointCount()>0) {
            // The start vertex goes in as segment 0 at distance 0; each segment's end vertex
            // follows in the loop at the running length.
            ilist.add(new LineIntersection(0,line.getPoint(0),0.0));
        }
        for(int si=0;si<line.getSegmentCount();si++) {
            GeoMath.Line l=line.getSegment(si);
            double d=l.distance(point);
            if (d<mind) {
                mind=d;
                // The vector (-(y2-y1), x2-x1) is perpendicular to the segment direction, so for a
                // segment (0,0)-(4,0) and point (1,3) the foot is (1,0), at distance 1 plus len.
                GeoMath.Line l2=new GeoMath.Line(point,-(l.y2-l.y1),l.x2-l.x1);
                Point2d ip[]=GeoMath.intersect(l,l2);
                if (ip!=null && ip.length>0) {
                    m_Intersection=ip[0];
                    m_Distance=l.getP1().distance(m_Intersection)+len;
                }
            }
            len+=l.length();
            if (includeVertexes) {
                ilist.add(new LineIntersection(si,l.getP2(),len));
            }
        }
        while (candidates.hasNext()) {
            DraftShape candidate=(DraftShape)candidates.next();
            if (candidate instanceof LineShape) {
                LineShape cline=(LineShape)candidate;
                int n=cline.getSegmentCount();
                // len still holds the total length from the first pass and must restart at zero
                // for each candidate; otherwise every distance would be shifted by that total.
                len=0.0;
                for(int si=0;si<line.getSegmentCount();si++) {
                    GeoMath.Line l=line.getSegment(si);
                    for(int i=0;i<n;i++) {
                        GeoMath.Line cl=cline.getSegment(i);
                        Point2d ips[]=GeoMath.intersect(l ,cl);
                        if (ips!=null) {
                            for(int j=0;j<ips.length;j++) {
                                Point2d ip=ips[j];
                                if (l.contains(ip)&& cl.contains(ip)) {
                                    ilist.add(new LineIntersection(si,ip,l.getP1().distance(ip)+len));
                                }
                            }
                        }
                    }
                    // len advances only after all candidate segments have been tested against
                    // segment si, so it stays the start offset of si.
                    len+=l.length();
                }
            }
            if (candidate instanceof ArcShape) {
                    ArcShape arc=(ArcShape)candidate;
                    GeoMath.Circle cl=arc.asGeoMathCircle();
                    len=0.0;
                    for(int si=0;si<line.getSegmentCount();si++) {
                        GeoMath.Line l=line.getSegment(si);
                        Point2d ips[]=GeoMath.intersect(l ,cl);
                        if (ips!=null) {
                            for(int j=0;j<ips.length;j++) {
                                Point2d ip=ips[j];
                                // The point must lie on this segment and inside the candidate
                                // arc's span, not merely on its circle.
                                if (l.contains(ip) && GeoMath.arcContains(arc.getCenter(),
                                        arc.getAngle(),
                                        arc.getArcAngle(),
                                        ip))
                                {
                                    ilist.add(new LineIntersection(si,ip,l.getP1().distance(ip)+len));
                                }
                            }
                        }
                        len+=l.length() ;
                    }                
            }
            if (candidate instanceof CircleShape) {
                CircleShape cirle=(CircleShape)candidate;
                GeoMath.Circle cl=cirle.asGeoMathCircle();
                len=0.0;
                for(int si=0;si<line.getSegmentCount();si++) {
                    GeoMath.Line l=line.getSegment(si);
                    Point2d ips[]=GeoMath.intersect(l ,cl);
                    if (ips!=null) {
                        for(int j=0;j<ips.length;j++) {
                            Point2d ip=ips[j];
                            // A full circle needs no span check, only the segment extent.
                            if (l.contains(ip)) {
                                ilist.add(new LineIntersection(si,ip,l.getP1().distance(ip)+len));
                            }
                        }
                    }
                    len+=l.length();
                }
            }
        }
        // Collections.sort is stable, so records with equal distances keep their insertion order.
        Collections.sort(ilist,new LineIntersection.Comparator());
        return ilist;
    }
}

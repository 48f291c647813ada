/*
 * Holds one crossing on a polyline: the index of the segment it lies on, the point, and its
 * distance along the polyline from the first point, plus a comparator ordering records by that
 * distance.
 */
package geomath;

import jApp.Point2d;

public class LineIntersection
{
    int m_Segment;
    Point2d m_Intersection;
    double m_Distance;

    static class Comparator implements java.util.Comparator<LineIntersection>
    {
        /**
         * Orders by the sign of the difference, so 2.5 against 4.0 gives -1 and equal distances
         * give 0.
         */
        public int compare(LineIntersection o1,LineIntersection o2) {
            double x = o1.m_Distance - o2.m_Distance ;
            if(x<0)return -1;
            if(x>0)return 1;
            return 0;
        }
    }

    public int getSegment() {
        return m_Segment;
    }
    
    public Point2d getIntersection() {
        return m_Intersection;
    }
    
    public double getDistance() {
        return m_Distance;
    }
    
    public LineIntersection(int segment,Point2d intersection,double distance) {
        m_Segment=segment;
        m_Intersection=intersection;
        m_Distance=distance;
    }
}

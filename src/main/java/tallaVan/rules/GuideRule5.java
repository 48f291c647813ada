/*
 * Adds a guide tangent to a circle given by its center and radius, trying eight directions and
 * keeping the tangent nearest the picked reference point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;

public class GuideRule5 extends GuideRule implements ArgTypes
{
    protected void addTangentialGuide(
        Point2d ref, Point2d center, double radius, boolean tentative)
    {
        CoordinateSystem ucs = m_Document.getCoordinateSystem();
        Point2d p = ucs.toUCS(ref);
        Point2d cp = ucs.toUCS(center);
        // The world radius is mapped into user units by converting a point one radius above the
        // center.
        double r = ucs.toUCS(center.add(new Point2d(0,radius))).distance(cp);
        // candidate tangent points every 45 degrees; the one nearest the pick wins
        int n = 8;
        Point2d[] pnts = new Point2d[n];
        double[] a = new double[n];
        for (int i=0; i<n; i++)
        {
            a[i] = i*Math.PI*2/n;
            // Each tangent point sits 90° ahead of its guide angle; at i=0 the guide is at angle 0
            // and touches cp+(0,r), the top of the circle.
            double ta = a[i]+Math.PI/2;
            pnts[i] = new Point2d(
                cp.x+r*Math.cos(ta),cp.y+r*Math.sin(ta));
        }
        int i = GeoMath.findNearestIndex(p,pnts);
        insertGuide(ucs.toWCS(pnts[i]),a[i],tentative);
    }
}

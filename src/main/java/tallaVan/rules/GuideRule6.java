/*
 * Builds a guide through the picked segment's first endpoint shifted sideways by the given
 * distance, choosing the side closer to the cue point and keeping the segment's direction.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class GuideRule6 extends GuideRule implements ArgTypes
{
    /**
     * Inserts a guide line parallel to a picked line segment at the given
     * distance, on the side nearest the cue point.
     */
    public void solve(boolean tentative)
    {
        RuleArgDetails details = new RuleArgDetails();
        // details receives the index of the picked segment, which is used later to fetch that
        // segment.
        LineShape l = solver.getArgLine(9,
            "pick parallel line",details);
        double d = solver.getArgLength("distance");
        Point2d p = solver.getArgPoint2d("cue point");
        solver.argsDone();

        GeoMath.Line ls = l.getSegment(details.segment);
        Point2d p1 = ls.getP1();
        Point2d p2 = ls.getP2();

        // The segment's perpendicular is scaled to length d, giving two candidate offsets: u1 and
        // its opposite, u2.
        Point2d u1 = GeoMath.unitVector(GeoMath.orthoVector(p2.substract(p1)),d);
        Point2d u2 = u1.negate();

        Point2d u;
        // A tie goes to u2. Example: for segment (0,0)-(1,0) with d=2, the candidates are (0,2)
        // and (0,-2), so cue (0,5) selects (0,2).
        if (p.distance(p1.add(u1)) < p.distance(p1.add(u2)))
            u = u1;
        else
            u = u2;

        // The world angle is converted into the user coordinate system's angle.
        double a = m_Document.getCoordinateSystem().toUCSa(
            GeoMath.angle(p1,p2));

        insertGuide(p1.add(u),a,tentative);
    }
}

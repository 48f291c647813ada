package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;

/**
 * Defines a rule that is used to create a guide line passing
 * through two entered points.
 */
public class GuideRule4 extends GuideRule implements ArgTypes
{
    /**
     * Solves for the guide line through the two entered points.
     * The resulting line is contained in the <code>newShape</code>
     * property.
     */
    public void solve(boolean tentative)
    {
        // These calls fix the prompt order: first point, then second point.
        Point2d p1 = solver.getArgPoint2d("enter first point");
        Point2d p2 = solver.getArgPoint2d("second point");
        solver.argsDone();
        // The angle is measured in world coordinates; insertGuide expects it in UCS.
        double a = m_Document.getCoordinateSystem().toUCSa(
            GeoMath.angle(p1,p2));
        insertGuide(p1,a,tentative);
    }
}

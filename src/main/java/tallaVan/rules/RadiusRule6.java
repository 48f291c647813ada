/*
 * Dimensions an arc's radius along the line from its center toward the text position, after
 * orthogonalize. Points at the radius on either side of the center go directly to DimEngine, with
 * p as the text point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.ArcShape;

public class RadiusRule6 extends RadiusRule
{

    @Override
    public void solve(boolean tentative)
    {
        ArcShape c = solver.getArgArc(13, "pick arc", null);
        Point2d p = solver.getArgPoint2d("enter dim text pos");
        solver.argsDone();

        Point2d pc = c.getCenter();
        p = orthogonalize(p, pc);
        Point2d v1 = p.substract(pc);
        Point2d vr = GeoMath.unitVector(new Point2d(v1.x, v1.y), c.getRadius());
        Point2d p1 = pc.add(vr);
        Point2d p2 = pc.substract(vr);
        newShape = DimEngine.createRadiusDim(m_Document, p1, p2, p1, p2, p);
        if (!tentative) insertShapes();
    }
}

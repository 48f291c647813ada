/*
 * Dimensions an arc's radius across a diameter at right angles to the direction from the arc
 * center to the text position, after orthogonalize. The diameter ends are then projected by
 * createRadius.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DraftArgument;
import tallaVan.e2.ArcShape;

public class RadiusRule5 extends RadiusRule
{

    @Override
    public void solve(boolean tentative)
    {
        ArcShape c = solver.getArgArc(13, "pick arc", null);
        DraftArgument parg = solver.getArg(1, "enter dim text pos");
        solver.argsDone();

        Point2d p = (Point2d) parg.getValue();
        Point2d pc = c.getCenter();
        p = orthogonalize(p, pc);
        Point2d v1 = p.substract(pc);
        // The quarter-turned v1, sized with the arc radius, puts p1 and p2 on opposite sides of
        // the center across the center-to-text direction.
        Point2d vr = GeoMath.unitVector(new Point2d(-v1.y, v1.x), c.getRadius());
        Point2d p1 = pc.add(vr);
        Point2d p2 = pc.substract(vr);
        newShape = createRadius(p1, p2, parg);
        if (!tentative) insertShapes();
    }
}

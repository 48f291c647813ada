/*
 * Builds a fillet of radius r between circles c1 and c2 after getArgs, passing the midpoint of the
 * two picked points to GeoMath.fillet as its reference point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;

public abstract class FilletRule3 extends FilletRule implements ArgTypes
{
    protected GeoMath.Circle c1;
    protected GeoMath.Circle c2;

    public void solve(boolean tentative)
    {
        getArgs();

        Point2d p1 = details1.point;
        Point2d p2 = details2.point;
        Point2d px = new Point2d((p1.x+p2.x)/2,(p1.y+p2.y)/2);
        Point2d[] p = GeoMath.fillet(c1,c2,px,r);
        if (p != null)
        {
            double a1 = GeoMath.angle(p[0],p[1]);
            double a2 = GeoMath.angle(p[0],p[2]);
            // Unwrapping keeps a2-a1 between 0 and 2π; for example, a1=3 and a2=1 become a
            // difference of about 4.28, which is not under π, so false is passed.
            if (a2 < a1)
                a2 += Math.PI*2;
            fillet = newFillet();
            fillet.set(p[0],p[1],p[2],a2-a1 < Math.PI);
            complete(tentative);
        }
    }
}

/*
 * Computes length dimensions from two measured points and a text position: the dimension line
 * passes through p3, and its ends are where lines through p1 and p2 cross it.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.DraftDocument;
import tallaVan.e2.ShapeGroup;

public class LengthRule extends InsertDimensionRule
{
    public static ShapeGroup createAlignedMeasurement(DraftDocument document,
        Point2d p1, Point2d p2, Point2d p3)
    {
        Point2d d = p1.substract(p2);
        GeoMath.Line ld = new GeoMath.Line(p3,d.x,d.y);
        // l1 and l2 run perpendicular to p1-p2, so dp1 and dp2 are p1 and p2 projected onto the
        // parallel line through p3.
        GeoMath.Line l1 = new GeoMath.Line(p1,d.y,-d.x);
        GeoMath.Line l2 = new GeoMath.Line(p2,d.y,-d.x);
        Point2d dp1 = GeoMath.intersect(l1,ld)[0];
        Point2d dp2 = GeoMath.intersect(l2,ld)[0];
        return DimEngine.createLenDim(document,dp1,dp2,p1,p2,p3);
    }

    public static ShapeGroup createOrthoMeasurement(DraftDocument document,
        Point2d p1, Point2d p2, Point2d p3)
    {
        double ux = 0;
        double uy = 0;
        double dx = Math.abs((p1.x+p2.x)/2-p3.x);
        double dy = Math.abs((p1.y+p2.y)/2-p3.y);
        // A text point farther away vertically gives a horizontal dimension: p1=(0,0), p2=(10,0),
        // p3=(5,4) give dx=0 and dy=4, so the ends are (0,4) and (10,4).
        if (dx < dy)
            ux = 1;
        else
            uy = 1;
        GeoMath.Line ld = new GeoMath.Line(p3,ux,uy);
        GeoMath.Line l1 = new GeoMath.Line(p1,uy,ux);
        GeoMath.Line l2 = new GeoMath.Line(p2,uy,ux);
        Point2d dp1 = GeoMath.intersect(l1,ld)[0];
        Point2d dp2 = GeoMath.intersect(l2,ld)[0];
        return DimEngine.createLenDim(document,dp1,dp2,p1,p2,p3);
    }
}

/*
 * Base for dimension tools: it holds two pick details, snaps a second point to 45° steps, and
 * inserts newShape on the dimension layer.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;

public class InsertDimensionRule extends InsertShapeRule implements ArgTypes
{
    protected RuleArgDetails details1 = new RuleArgDetails();
    protected RuleArgDetails details2 = new RuleArgDetails();

    protected Point2d orthogonalize(Point2d p2, Point2d p1)
    {
        if (!getOption("freeangle",this))
        {
            double a = GeoMath.angle(p1,p2);
            // Rounds to the nearest 45° while keeping the distance; an angle of 0.9 rad gives
            // rint(1.15)=1, which is π/4.
            a = Math.rint(a/(Math.PI/4))*Math.PI/4;
            double l = p1.distance(p2);
            return new Point2d(p1.x+Math.cos(a)*l,p1.y+Math.sin(a)*l);
        }
        else
            return p2;
    }

    public void insertShapes()
    {
        m_Document.insertNewShape("Insert Dimension",
            m_Document.m_DimParametersDialog.getInsertLayer(),
            newShape,false,true);
    }
}

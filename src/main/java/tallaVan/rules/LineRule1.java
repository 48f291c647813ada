/*
 * Draws a line from an entered start point at an entered angle up to where it meets a picked line,
 * then hands it to insertLine so that polyline mode also applies.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

public class LineRule1 extends InsertLineRule implements ArgTypes
{
    public void solve(boolean tentative)
    {
        Point2d p = solver.getArgPoint2d("enter start point");
        double a = solver.getArgAngle("line angle");
        LineShape l = (LineShape)solver.getArgLine(10,"extend to line",details);
        solver.argsDone();
        GeoMath.Line l1 = new GeoMath.Line(p,Math.cos(a),Math.sin(a));
        GeoMath.Line l2 = l.getSegment(details.point);
        Point2d[] pnts = GeoMath.intersect(l1,l2);
        // If intersect returns null, no line is created and insertLine is not called.
        if (pnts != null)
        {
            newShape = new LineShape(m_Document.getLineStyle());
            ((LineShape)newShape).addPoint(p);
            ((LineShape)newShape).addPoint(pnts[0]);
            insertLine(newShape,tentative);
        }
    }
}

/*
 * Turns a point and an angle into a guide line: a very long segment is clipped to the document's
 * world limits and kept in newShape, which is inserted only on a final solve.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Rectangle2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;

/**
 * Base class for interactive tools that insert guide lines.
 */
public class GuideRule extends InsertShapeRule implements ArgTypes
{
    protected void insertGuide(Point2d p, double angle, boolean tentative)
    {
        CoordinateSystem ucs = m_Document.getCoordinateSystem();

        // The angle is in user coordinates, so the point is offset there and both ends are then
        // converted back to world coordinates.
        p = ucs.toUCS(p);

        // The 100000 offset makes the segment reach past the world limits, so the clipper rather
        // than this length sets the ends.
        double dx = Math.cos(angle)*100000d;
        double dy = Math.sin(angle)*100000d;

        Point2d p1 = new Point2d(p.x-dx,p.y-dy);
        Point2d p2 = new Point2d(p.x+dx,p.y+dy);

        p1 = ucs.toWCS(p1);
        p2 = ucs.toWCS(p2);

        Rectangle2d r = m_Document.getWorldLimits();
        GeoMath.Clipper clipper = new GeoMath.Clipper(r.x1,r.y1,r.x2,r.y2);
        Point2d[] pt = clipper.clip(p1,p2);
        // If clipping leaves no segment, newShape keeps its previous value and nothing is
        // inserted.
        if (pt != null && pt.length >= 2)
        {
            newShape = new LineShape(m_Document.m_GuideLine);
            ((LineShape)newShape).addPoint(pt[0]);
            ((LineShape)newShape).addPoint(pt[1]);
            ((PrimitiveShape)newShape).setPrintable(false);
            if (!tentative)
            m_Document.insertNewShape("Insert Guide Line",
                m_Document.m_GuideParametersDialog.getInsertLayer(),
                newShape,true,false);
        }
    }
}

/*
 * Shared base for rectangle rules. Subclasses create line and work out four corners in user
 * coordinates, then doRectangle maps the corners to world coordinates, appends them in order and
 * closes the polyline.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

public class RectRule extends InsertShapeRule implements ArgTypes
{

    protected LineShape line;

   @Override
    public void paint(Graphics2D g2)
    {
        // Paints the current preview. line stays null until a subclass solve has created it.
        if (line != null) line.paint(g2, m_Document.getAsNewContext(),null);
    }
    
    /**
     * line must be a fresh LineShape before this is called, because the corners are appended to
     * whatever points it already holds.
     */
    public void doRectangle(boolean tentative, Point2d corner0, Point2d corner1, Point2d corner2, Point2d corner3)
    {
        CoordinateSystem ucs = m_Document.getCoordinateSystem();
        corner0 = ucs.toWCS(corner0);
        corner1 = ucs.toWCS(corner1);
        corner2 = ucs.toWCS(corner2);
        corner3 = ucs.toWCS(corner3);
        line.addPoint(corner0);
        line.addPoint(corner1);
        line.addPoint(corner2);
        line.addPoint(corner3);
        line.closePolyline();
        if (!tentative) m_Document.insertNewShape("Insert Rectangle",line);
    }
}

/*
 * Rectangle from one corner plus horizontal and vertical sizes, measured along the user coordinate
 * axes.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

public class RectRule1 extends RectRule implements ArgTypes
{

    @Override
    public void solve(boolean tentative)
    {
        Point2d p = solver.getArgPoint2d("enter corner point");
        double dH = solver.getArgHorizontal("horizontal size");
        double dV = solver.getArgVertical("vertical size");
        solver.argsDone();

        // A new LineShape is made on each solve, so points from an earlier preview do not pile up.
        line = new LineShape(m_Document.getLineStyle());
        CoordinateSystem ucs = m_Document.getCoordinateSystem();
        // The corner is taken into user coordinates so the sizes run along those axes. Corner
        // (1,2) with sizes 3 and 4 gives (1,2), (4,2), (4,6) and (1,6) before doRectangle maps
        // them back.
        p = ucs.toUCS(p);
        Point2d corner0 = p;
        Point2d corner1 = p.add(new Point2d(dH, 0));
        Point2d corner2 = p.add(new Point2d(dH, dV));
        Point2d corner3 = p.add(new Point2d(0, dV));
        doRectangle(tentative, corner0, corner1, corner2, corner3);
    }
}

/*
 * Rectangle from two opposite corners, taken into user coordinates so that its sides follow the
 * user axes.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

public class RectRule2 extends RectRule implements ArgTypes
{

    @Override
    public void solve(boolean tentative)
    {
        Point2d pa = solver.getArgPoint2d("enter corner point");
        Point2d pb = solver.getArgPoint2d("oposite corner");
        solver.argsDone();

        line = new LineShape(m_Document.getLineStyle());
        CoordinateSystem ucs = m_Document.getCoordinateSystem();
        pa = ucs.toUCS(pa);
        pb = ucs.toUCS(pb);
        Point2d corner0 = pa;
        // The other two corners mix the coordinates of the picked ones. With pa (0,0) and pb
        // (5,2), corner1 is (5,0) and corner3 is (0,2).
        Point2d corner1 = new Point2d(pb.x, pa.y);
        Point2d corner2 = pb;
        Point2d corner3 = new Point2d(pa.x, pb.y);
        doRectangle(tentative, corner0, corner1, corner2, corner3);
    }
}

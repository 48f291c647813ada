/*
 * Places four reference marks at the corners of a rectangle aligned with the user coordinate axes,
 * given two opposite corners.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.e2.CoordinateSystem;

public class RefMarkRectRule extends InsertRefMarkRule
{

    @Override
    public void solve(boolean tentative)
    {
        Point2d p1 = solver.getArgPoint2d("first corner");
        Point2d p2 = solver.getArgPoint2d("second corner");
        solver.argsDone();

        CoordinateSystem ucs = m_Document.getCoordinateSystem();
        // Corners are mixed in user coordinates and then mapped back to world. UCS points (0,0)
        // and (3,2) give (3,0) and (0,2) as the other two corners.
        Point2d pp1 = ucs.toUCS(p1);
        Point2d pp2 = ucs.toUCS(p2);
        points = new Point2d[4];
        points[0] = ucs.toWCS(pp1);
        points[1] = ucs.toWCS(new Point2d(pp2.x, pp1.y));
        points[2] = ucs.toWCS(pp2);
        points[3] = ucs.toWCS(new Point2d(pp1.x, pp2.y));
        insertPoints(tentative);
    }
}

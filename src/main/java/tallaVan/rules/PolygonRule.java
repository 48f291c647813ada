/*
 * Builds a closed regular polygon from a center point, a start vertex and a division count. It
 * rebuilds newShape on every solve and inserts it into the document only when the solve is not
 * tentative.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

public class PolygonRule extends InsertShapeRule implements ArgTypes
{

    @Override
    public void solve(boolean tentative)
    {
        newShape = null;

        Point2d pc = solver.getArgPoint2d("center point");
        Point2d p1 = solver.getArgPoint2d("start point");
        double da = 2.0 * Math.PI;
        // One is added to the division count, and da is divided by N - 1 for the step. For 6
        // divisions N is 7 and each step is 60 degrees, so the seventh vertex lands back on the
        // start point.
        int N = solver.getArgNumberOf("no of divisions") + 1;
        solver.argsDone();

        da /= (N - 1);
        double sa = GeoMath.angle(pc, p1);
        double r = p1.distance(pc);
        Point2d[] points = new Point2d[N];
        newShape = new LineShape(m_Document.getLineStyle());
        ((LineShape)newShape).setClosedPath(true);
        for (int i = 0; i < N; i++)
        {
            double a = sa + da * i;
            ((LineShape)newShape).addPoint( pc.add(new Point2d(Math.cos(a) * r, Math.sin(a) * r)));
        }
        if (!tentative)
            m_Document.insertNewShape("Insert Polygon",newShape);
    }
}

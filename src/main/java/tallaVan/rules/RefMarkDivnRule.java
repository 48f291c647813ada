/*
 * Places N reference marks from the first point toward the second. With divide set the marks split
 * the span evenly; otherwise each step is the full p1-to-p2 offset.
 */
package tallaVan.rules;

import jApp.Point2d;

public class RefMarkDivnRule extends InsertRefMarkRule
{

    @Override
    public void solve(boolean tentative)
    {
        Point2d p1 = solver.getArgPoint2d("first point");
        Point2d p2 = solver.getArgPoint2d("second point");
        int N = solver.getArgNumberOf("no of points");
        boolean div = getOption("divide", this);
        solver.argsDone();

        points = new Point2d[N];
        Point2d dlt = p2.substract(p1);
        // For N 5 from (0,0) to (8,0), the step is (2,0), giving marks at x 0, 2, 4, 6 and 8.
        if (div) dlt = dlt.scale(1d / (N-1));
        for (int i = 0; i < N; i++)
        {
            points[i] = p1.add(dlt.scale(i));
        }
        insertPoints(tentative);
    }
}

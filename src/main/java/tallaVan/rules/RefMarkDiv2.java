package tallaVan.rules;

import jApp.Point2d;

/**
 * Reference mark at the midpoint of two points.
 */
public class RefMarkDiv2 extends InsertRefMarkRule
{
	@Override
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first point");
		Point2d p2 = solver.getArgPoint2d("second point");
		solver.argsDone();

		points = new Point2d[] { p1.add(p2).scale(0.5) };
		insertPoints(tentative);
	}
}

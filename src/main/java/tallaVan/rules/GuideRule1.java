package tallaVan.rules;

import jApp.Point2d;

/**
 * Horizontal guide line (in the current coordinate system) through a point.
 */
public class GuideRule1 extends GuideRule
{
	@Override
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("enter guide point");
		solver.argsDone();
		insertGuide(p, 0, tentative);
	}
}

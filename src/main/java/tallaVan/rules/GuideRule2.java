package tallaVan.rules;

import jApp.Point2d;

/**
 * Vertical guide line (in the current coordinate system) through a point.
 */
public class GuideRule2 extends GuideRule
{
	@Override
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("enter guide point");
		solver.argsDone();
		insertGuide(p, Math.PI / 2, tentative);
	}
}

package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftArgument;

/**
 * Radius dimension from a center and a point on the circle.
 */
public class RadiusRule3 extends RadiusRule
{
	@Override
	public void solve(boolean tentative)
	{
		Point2d pc = solver.getArgPoint2d("enter center");
		Point2d p = solver.getArgPoint2d("point on circle");
		DraftArgument parg = solver.getArg(1, "enter dim text pos");
		solver.argsDone();

		// createRadius measures half the distance between the two ends of a diameter
		newShape = createRadius(p, pc.substract(p.substract(pc)), parg);
		if (!tentative)
			insertShapes();
	}
}

/*
 * Collects two points and a text-position argument, rebuilds the diameter dimension from them on
 * every solve, and inserts it only when the solve is not tentative.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftArgument;

/**
 * Diameter dimension between the two ends of a diameter.
 */
public class DiameterRule3 extends DiameterRule
{
	@Override
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("enter first point");
		Point2d p2 = solver.getArgPoint2d("second point");
		DraftArgument parg = solver.getArg(1, "enter dim text pos");
		solver.argsDone();

		newShape = createDiameter(p1, p2, parg);
		if (!tentative)
			insertShapes();
	}
}

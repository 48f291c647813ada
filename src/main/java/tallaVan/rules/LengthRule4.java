/*
 * Takes two measured points and a text position, rebuilds the aligned measurement from them on
 * every solve, and inserts it only when the solve is not tentative.
 */
package tallaVan.rules;

import jApp.Point2d;

/**
 * Length dimension aligned with the line through two points.
 */
public class LengthRule4 extends LengthRule
{
	@Override
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("enter first point");
		Point2d p2 = solver.getArgPoint2d("second point");
		Point2d p3 = solver.getArgPoint2d("enter dim text pos");
		solver.argsDone();

		newShape = createAlignedMeasurement(m_Document, p1, p2, p3);
		if (!tentative)
			insertShapes();
	}
}

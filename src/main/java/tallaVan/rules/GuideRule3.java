package tallaVan.rules;

import jApp.Point2d;

/**
 * Free guide line through a point at an entered angle.
 */
public class GuideRule3 extends GuideRule
{
	@Override
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("enter first point");
		double a = solver.getArgAngle("guide angle");
		solver.argsDone();
		insertGuide(p, m_Document.getCoordinateSystem().toUCSa(a), tentative);
	}
}

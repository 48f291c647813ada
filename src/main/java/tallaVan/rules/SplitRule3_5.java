/*
 * Splits an arc or a circle at their intersection, splitting whichever was picked first. An arc
 * loses the piece containing its pick point, while a circle becomes a full-turn arc starting at
 * the intersection.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

public class SplitRule3_5  extends SplitRule3 {

	public SplitRule3_5(boolean split)  {
		super(split);
	}

	public void solve(boolean tentative) {

		ArcShape arc = solver.getArgArc(13,"pick split arc",details1);
		CircleShape circle = solver.getArgCircle(13,"splitting circle",details2);

		solver.argsDone();

		// getPickPoint(1) gives the first pick, whichever shape it was on.
		Point2d at = ShapeMath.calculateIntersection(getPickPoint(1),arc,circle);

		if(at == null) return;

		if(details1.orderNo == 1)  { // arc first
			splitArc(tentative,arc,at,details1.point);
		} else {
			splitCircle(tentative,circle,at,details2);
		}

	}


}

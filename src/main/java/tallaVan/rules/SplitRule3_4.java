/*
 * Splits the first picked circle where it meets a second circle, replacing it on a final call with
 * a full-turn arc starting at that intersection.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.CircleShape;

public class SplitRule3_4 extends SplitRule3   {
	public SplitRule3_4(boolean split) {
		super(split);
	}

	public void solve(boolean tentative) {

		CircleShape circle1 = solver.getArgCircle(13,"pick split circle",details1);
		CircleShape circle2 = solver.getArgCircle(13,"splitting circle",details2);

		solver.argsDone();

		// The first circle's pick point is passed with both circles; null means no intersection
		// and nothing changes.
		Point2d at = ShapeMath.calculateIntersection(details1.point,circle1,circle2);

		if(at == null) return;

		splitCircle(tentative,circle1,at,details1);

	}


}

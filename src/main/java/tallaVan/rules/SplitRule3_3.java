/*
 * Splits the first picked arc where it meets a second arc; the first pick point is passed to the
 * intersection step and also chooses which piece is cut away.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;

public class SplitRule3_3 extends SplitRule3 {


	public SplitRule3_3(boolean split)  {
		super(split);
	}

	public void solve(boolean tentative) {

		ArcShape arc1 = solver.getArgArc(13,"pick split arc",details1);
		ArcShape arc2 = solver.getArgArc(13,"pick splitting arc",details2);

		solver.argsDone();

		// Null means the arcs do not meet, and the rule then does nothing.
		Point2d at = ShapeMath.calculateIntersection(details1.point,arc1,arc2);

		if(at == null) return;

		splitArc(tentative,arc1,at,details1.point);

	}




}

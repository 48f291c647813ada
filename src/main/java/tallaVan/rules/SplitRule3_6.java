/*
 * Splits the picked segment of the first line where it meets the second line, using the first pick
 * to find the intersection and to choose which end the split measures from.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.LineShape;

public class SplitRule3_6  extends SplitRule3 {

	public SplitRule3_6(boolean split) {
		super(split);
	}

	public void solve(boolean tentative) {

		LineShape line = solver.getArgLine(13,"pick line split",details1);
		LineShape line2 = solver.getArgLine(13,"pick spliting",details2);

		solver.argsDone();

		// Null means the lines do not meet, and nothing happens.
		Point2d at = ShapeMath.calculateIntersection(getPickPoint(1),line,line2);

		if(at == null) return;

		splitLine(tentative,line,details1.segment,at,details1.point);

	}


}

/*
 * Splits a line or a circle where they meet; whichever was picked first is split, using the other
 * as the cutter. No intersection leaves everything unchanged.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

public class SplitRule3_2 extends SplitRule3 {


	public SplitRule3_2(boolean split) {
		super(split);
	}

	public void solve(boolean tentative) {


		LineShape line = solver.getArgLine(13,"pick split line",details1);

		CircleShape circle = solver.getArgCircle(13,"splitting arc",details2);

		solver.argsDone();

		Point2d at = ShapeMath.calculateIntersection(getPickPoint(1),line,circle);

		if(at == null) return;


		if(details1.orderNo == 1)  { // line first
			splitLine(tentative,line,details1.segment,at,details1.point);
		} else {
			// Splitting the circle turns it into a full-turn arc starting at the intersection.
			splitCircle(tentative,circle,at,details2);
		}


	}

}

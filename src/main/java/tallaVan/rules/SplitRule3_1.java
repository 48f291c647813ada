/*
 * Splits a line or an arc at their intersection; whichever was picked first is split, with the
 * other as the cutter.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.LineShape;

public class SplitRule3_1 extends SplitRule3 {


	public SplitRule3_1(boolean split) {
		super(split);
	}

	public void solve(boolean tentative) {

		// Split a line using an arc, or the arc using the line

		LineShape line = solver.getArgLine(13,"pick line split",details1);

		ArcShape arc = solver.getArgArc(13,"pick splitting arc", details2);

		solver.argsDone();

		// The first pick point is passed with both shapes; a null result means no intersection and
		// nothing changes.
		Point2d at = ShapeMath.calculateIntersection(getPickPoint(1),line,arc);

		if(at == null) return;

		// orderNo tells which shape was picked first, and that shape is the one split.
		if(details1.orderNo == 1)  { // line first
			splitLine(tentative,line,details1.segment,at,details1.point);
		} else {
			splitArc(tentative,arc,at,details2.point);
		}


	}

}

/*
 * Splits one segment of a picked line at an entered point; tentative calls only compute, while a
 * final call moves a line point and, when split is set, adds a two-point line in the same style.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class SplitRule2 extends SplitRule  {

	public SplitRule2(boolean split) {
		super(split);
	}

	public void solve(boolean tentative) {

		RuleArgDetails details = new RuleArgDetails();

		LineShape line = solver.getArgLine(13,"pick split line",details);

		Point2d at = solver.getArgPoint2d("enter split point");

		solver.argsDone();

		GeoMath.Line ls = line.getSegment(details.segment);

		Point2d p1 = ls.getP1();
		Point2d p2 = ls.getP2();

		Point2d clue = details.point;

		// Chooses the segment end nearer the pick spot: 1 for p1, 2 for p2.
		int use = clue.distance(p1) < clue.distance(p2) ? 1 : 2;

		double length = use == 1 ? p1.distance(at) : p2.distance(at);

		Point2d pnts[] = GeoMath.split(p1,p2,at,length,use);

		if(!tentative)  {

			// The modulo wraps to 0 for the last segment, e.g. segment 3 of a 4-point line gives
			// index 0.
			line.setPoint(use == 1 ? (details.segment + 1) % line.getPointCount() : details.segment, pnts[1]);

			if(split) {
				LineShape newline = new LineShape(line.getLineStyle());
				newline.addPoint(pnts[1]);
				newline.addPoint(pnts[2]);
				m_Document.insertNewShape("Split",newline);
			} else {
				m_Document.markDirty("Split");
			}
		}


	}


}

/*
 * Splits or trims the picked segment of a line at an entered distance from the segment start.
 * GeoMath.split returns two points; the vertex matching the first is moved to the second, and in
 * split mode the piece between them becomes a new line.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class SplitRule1 extends SplitRule {


	public SplitRule1(boolean split) {
		super(split);
	}

	public void solve(boolean tentative) {

		RuleArgDetails details = new RuleArgDetails();

		LineShape line = solver.getArgLine(13,"pick split line",details);

		double length = solver.getArgLength("enter length from line start");

		solver.argsDone();

		GeoMath.Line ls = line.getSegment(details.segment);

		// pnts[0] is compared with the segment start below to decide which vertex moves.
		Point2d pnts[] = GeoMath.split(ls.getP1(),ls.getP2(),details.point,length);

		setFeedback(pnts[0],pnts[1]);

		if(!tentative)   {

			// If pnts[0] is the segment start, vertex segment moves; otherwise the next vertex
			// moves, wrapping to 0 past the last point.
			line.setPoint(pnts[0].equals(ls.getP1()) ? details.segment : (details.segment + 1) % line.getPointCount(), pnts[1]);

			// In split mode the piece from pnts[0] to pnts[1] becomes a new line with the same
			// style; otherwise it is only marked as a trim.
			if(split)  {
				LineShape newline = new LineShape(line.getLineStyle());
				newline.addPoint(pnts[0]);
				newline.addPoint(pnts[1]);
				m_Document.insertNewShape("Split line",newline);
			} else {
				m_Document.markDirty("Trim");
			}

		}

	}

}

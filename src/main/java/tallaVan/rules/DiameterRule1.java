/*
 * Dimensions the diameter on one picked segment of a line: the segment's two endpoints are the
 * measured points, and a second argument gives the text position.
 */
package tallaVan.rules;

import geomath.GeoMath;

import tallaVan.DraftArgument;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

/**
 * Diameter dimension on line.
 */
public class DiameterRule1 extends DiameterRule {
	
	@Override
	public void solve(boolean tentative) {
		RuleArgDetails details = new RuleArgDetails();
		LineShape l = solver.getArgLine(13, "pick line",details);
		DraftArgument parg =  solver.getArg(1, "enter dim text pos");
		solver.argsDone();
		
		// getArgLine fills details.segment with the index of the segment that was picked.
		GeoMath.Line ls = l.getSegment(details.segment);
		newShape = createDiameter(ls.getP1(), ls.getP2(), parg);
		if (!tentative) {
			insertShapes();
		}
	}	


}

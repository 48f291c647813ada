/*
 * Rescales the selection by a factor taken from one picked line segment. The rule asks for the
 * segment and a new length, divides the new length by the segment's current length, and passes
 * that factor with the segment midpoint to the inherited rescale step.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

/**
 * Rescale the selection using a reference line and its new length
 */

public class RescaleRule1 extends RescaleRule implements ArgTypes   {


	public RescaleRule1() {
		super();
	}
	
	public void solve(boolean tentative)	{
		
		RuleArgDetails details = new RuleArgDetails();
		
		// details records which segment of the picked line was hit, so the ratio uses that segment
		// and not the whole line.
		LineShape line = solver.getArgLine(13,"pick reference line",details);
		
		selectedShape = line;
		
		double newLen = solver.getArgLength("enter new length");
		
		solver.argsDone();

		GeoMath.Line ls = line.getSegment(details.segment);
		
		Point2d p1 = ls.getP1();
		Point2d p2 = ls.getP2();
		
		double oldLen = p1.distance(p2);
		
		// Example: a segment from (0,0) to (4,0) with new length 10 gives scale 2.5 about (2,0).
		double scale = newLen/oldLen;
		
		Point2d p = new Point2d((p1.x+p2.x)/2.0,(p1.y+p2.y)/2.0);

		rescale(p,scale,tentative);
		
	}

}

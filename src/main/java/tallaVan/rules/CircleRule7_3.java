/*
 * Circle tangent to a picked line and two picked arcs, with each arc treated as its whole circle.
 */
package tallaVan.rules;

import geomath.GeoMath.Circle;
import geomath.GeoMath.Line;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.LineShape;

public class CircleRule7_3 extends CircleRule7 implements ArgTypes
{

	public CircleRule7_3(boolean asGuide)
	{
		super(asGuide);
	}
	
	@Override
	public void solve( boolean tentative )
	{
		RuleArgDetails ld = new RuleArgDetails();
		LineShape l = solver.getArgLine(12, "pick  tangent line",ld);
       		
		RuleArgDetails a1d = new RuleArgDetails();
		ArcShape a1 = solver.getArgArc(12, "tangent arc",a1d);
       		
		RuleArgDetails a2d = new RuleArgDetails();
		ArcShape a2 = solver.getArgArc(12, "tangent arc",a2d);
       		
		solver.argsDone();
       	
		Line ls = l.getSegment(ld.segment);
		// solveTangentToTwoCirclesAndLine takes the three picks as tangent-point hints and keeps
		// the candidate with the smallest summed distance to them. createTangetCircle then shows
		// it as a preview, or inserts it on a final solve.
		Circle nc= solveTangentToTwoCirclesAndLine( ld.point,ls,
														a1d.point,a1.getCenter(),a1.getRadius(),
														a2d.point,a2.getCenter(),a2.getRadius());
			
		createTangetCircle(tentative,nc);
	}
			
}

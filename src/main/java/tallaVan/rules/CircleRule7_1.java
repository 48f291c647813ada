/*
 * Circle tangent to a picked line and two picked circles.
 */
package tallaVan.rules;

import geomath.GeoMath.Circle;
import geomath.GeoMath.Line;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

public class CircleRule7_1 extends CircleRule7 implements ArgTypes
{

	public CircleRule7_1(boolean asGuide)
	{
		super(asGuide);
	}
	
	@Override
	public void solve( boolean tentative )
		{
			RuleArgDetails ld = new RuleArgDetails();
			LineShape l = solver.getArgLine(12, "pick  tangent line",ld);
       		
			RuleArgDetails c1d = new RuleArgDetails();
			CircleShape c1 = solver.getArgCircle(12, "tangent circle",c1d);
       		
			RuleArgDetails c2d = new RuleArgDetails();
			CircleShape c2 = solver.getArgCircle(12, "tangent circle",c2d);
       		
			solver.argsDone();
       	
			// The line's segment comes from the pick's segment index. Each picked point serves as
			// a tangent-point hint. solveTangentToTwoCirclesAndLine uses these hints to keep, from
			// its eight candidate centers, the one whose tangent points lie closest to the picks
			// in total.
			Line ls = l.getSegment(ld.segment);
			Circle nc= solveTangentToTwoCirclesAndLine( ld.point,ls,
														c1d.point,c1.getCenter(),c1.getRadius(),
														c2d.point,c2.getCenter(),c2.getRadius());
			
			createTangetCircle(tentative,nc);
		}
			
}

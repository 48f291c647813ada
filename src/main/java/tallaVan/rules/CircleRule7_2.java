/*
 * Circle tangent to a picked line, a picked circle and a picked arc.
 */
package tallaVan.rules;

import geomath.GeoMath.Circle;
import geomath.GeoMath.Line;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

public class CircleRule7_2 extends CircleRule7 implements ArgTypes
{

	public CircleRule7_2(boolean asGuide)
	{
		super(asGuide);
	}
	
	@Override
	public void solve( boolean tentative )
	{
			RuleArgDetails ld = new RuleArgDetails();
			LineShape l = solver.getArgLine(12, "pick  tangent line",ld);
       		
			RuleArgDetails cd = new RuleArgDetails();
			CircleShape c = solver.getArgCircle(12, "tangent circle",cd);
       		
			RuleArgDetails ad = new RuleArgDetails();
			ArcShape a = solver.getArgArc(12, "tangent arc",ad);
       		
			solver.argsDone();
       	
			Line ls = l.getSegment(ld.segment);
			// The arc enters as a full circle given by its center and radius. The three picked
			// points decide which of the eight candidates solveTangentToTwoCirclesAndLine keeps,
			// and createTangetCircle then previews or inserts the result.
			Circle nc= solveTangentToTwoCirclesAndLine( ld.point,ls,
														cd.point,c.getCenter(),c.getRadius(),
														ad.point,a.getCenter(),a.getRadius());
			
			createTangetCircle(tentative,nc);
	}
			
}

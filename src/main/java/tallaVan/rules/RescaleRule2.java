/*
 * Rescales the selection about a picked arc's center by the ratio of an entered radius to the
 * arc's current radius.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;

public class  RescaleRule2 extends RescaleRule implements ArgTypes {


	public RescaleRule2()  {
	}

	public void solve(boolean tentative)   {
		
		ArcShape arc = solver.getArgArc(13,"pick reference arc",null);
		
		selectedShape = arc;
		
		double newRadius =solver.getArgRadius("enter new radius");
		
		solver.argsDone();

		// Example: radius 5 entered for an arc of radius 2 gives scale 2.5.
		double scale =  newRadius/arc.getRadius();
		
		rescale(arc.getCenter(),scale,tentative);

	}



}

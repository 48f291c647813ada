/*
 * Rescales the selection about a picked circle's center: the scale is the entered radius divided
 * by the circle's radius.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

public class RescaleRule3 extends RescaleRule implements ArgTypes   {

	public RescaleRule3() {
		super();
	}

	public void solve(boolean tentative)   {
		
		CircleShape circle = solver.getArgCircle(13,"pick reference circle",null);
		
		selectedShape = circle;
		
		double newRadius = solver.getArgRadius("enter new radius");
		
		solver.argsDone();
		
		// Example: new radius 3 on a circle of radius 6 halves the selection.
		double scale = newRadius/circle.getRadius();
		
		rescale(circle.getCenter(),scale,tentative);

	}

}

/*
 * Rotates the selection about an entered center by the angle swept from a start point to an end
 * point, both measured from that center. A tentative call only sets the transform; a final call
 * applies it and marks the document changed.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;

public class RotateRule1 extends TransformRule implements ArgTypes {


	// rotate selection by selecting 3 points
	/*
	 * Center, Start point, endpoint
	 */

	private Point2d center;
	private Point2d startPoint;
	private Point2d endPoint;

	public void solve(boolean tentative) {

		center = solver.getArgPoint2d("enter rotation center");
		startPoint = solver.getArgPoint2d("start point");
		endPoint = solver.getArgPoint2d("end point");

		solver.argsDone();

		double startAngle = GeoMath.angle(center,startPoint);
		// Only the direction of each point from the center matters, not its distance, so the start
		// and end points may lie at any radius.
		double delta = GeoMath.arcAngle(startAngle,GeoMath.angle(center,endPoint),false);

		if(!setTransformX(true,false,TransformFactory.getRotateInstance(delta,center.x,center.y)))  {
			// nothing selected to transform
			return;
		}

		if(!tentative)   {
			applyTransform(false);
			m_Document.markDirty("Rotate Selection");
		}

	}


}

/*
 * Rotates the selection by an entered angle about an entered center point. A tentative call only
 * sets the transform, and a final call applies it and marks the document changed.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;

public class RotateRule2 extends TransformRule implements ArgTypes {

	private Point2d p0;
	private Point2d p;

	public void solve(boolean tentative)
	{

		p0 = solver.getArgPoint2d("enter rotation center");
		double delta = solver.getArgDeltaAngle("rotation angle");

		solver.argsDone();

		if(!setTransformX(true,false,TransformFactory.getRotateInstance(delta,p0.x,p0.y)))  {
			// nothing selected to transform
			return;
		}

		// Previews stop after setting the transform; only the final call applies it.
		if(!tentative)   {
			applyTransform(false);
			m_Document.markDirty("Rotate Selection");
		}



	}


}

/*
 * Rotates the selection by dragging one of its handles around the middle of the selection extents.
 * The handle must be set through setStretchHandle before solving, and applyLockXY records whether
 * shift is held, which makes solve snap the angle. The rotation is built in user coordinates and
 * wrapped between the coordinate-system conversions; a final call applies it and fires the
 * solver's select action.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.ArgTypes;
import tallaVan.commands.SelectionCommand;
import tallaVan.e2.CoordinateSystem;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

public class RotateSelectionRule extends TransformRule implements ArgTypes   {


	/**
	 * Handle whose location gives the starting direction of the drag; set before solve runs.
	 */
	private SelectionCommand.HandleType m_Handle;

	public void setStretchHandle(SelectionCommand.HandleType p)  {
		m_Handle = p;
	}

	public Point2d applyLockXY(InputEvent e,Point2d p)	{
		// Stores the shift state for solve and returns the point only while shift is held, null
		// otherwise.
		return ((shiftDown = e.isShiftDown()) ? p : null);
	}

	Point2d pc;
	Point2d p1;
	double startAngle;
	double originx;
	double originy;

	boolean shiftDown;

	public void solve(boolean tentative)   {

		Point2d p2 = solver.getArgPoint2d("to point");
		solver.argsDone();

		// this rule will transform selection
		Rectangle2d sr = m_Document.m_SelectionInfo.m_Extents;
		if(sr == null) return;

		// The extents are converted with toWCS below, so this pivot is in user coordinates.
		originx = (sr.x1+sr.x2)*0.5;
		originy = (sr.y1+sr.y2)*0.5;

		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		pc = ucs.toWCS(new Point2d(originx, originy));
		p1 = ucs.toWCS(m_Document.m_SelectionInfo.getHandleLocation(m_Handle));
		startAngle = GeoMath.angle(pc,p1);

		double theta;

		// Negated arc angle from the handle direction to the cursor direction, both seen from the
		// pivot.
		theta = -GeoMath.arcAngle(startAngle,GeoMath.angle(pc,p2),true);

		// Example with shift: 37 degrees divides to 2.47, rounds to 2 and becomes 30 degrees, then
		// goes back to radians.
		if(shiftDown)   {

			// snap to 15 degree steps
			theta = Math.round(Math.toDegrees(theta)/15)*15;
			theta = Math.toRadians(theta);

		}

		// Starts from identity; each preConcatenate applies after the previous step, so points go
		// to user coordinates, move the pivot to the origin, rotate, move back, then return to
		// world coordinates.
		Transform2d t = (Transform2d) Transform2d.getScaleInstance(1.0,1.0);

		t.preConcatenate(m_Document.getCoordinateSystem().getToUCSTransform());
		t.preConcatenate(Transform2d.getTranslateInstance(-originx,-originy));
		t.preConcatenate(Transform2d.getRotateInstance(theta));
		t.preConcatenate(Transform2d.getTranslateInstance(originx,originy));
		t.preConcatenate(m_Document.getCoordinateSystem().getToWCSTransform());

		if(!setTransformX(true,false,t))  {
			// nothing selected to transform
			return;
		}

		if(!tentative)   {
			applyTransform(false);
			m_Document.markDirty("Rotate Selection");
			// The select action is fired only after a final apply, not during previews.
			m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0,null));
		}


	}




}

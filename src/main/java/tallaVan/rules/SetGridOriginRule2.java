/*
 * Sets the active grid's origin at an entered point with an entered angle, drawing the origin icon
 * as feedback during input. Unlike the two-point variant, the angle is used as entered, with no
 * negation. Only a final call changes the grid, and nothing happens when no grid is active.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.Grid;

import java.awt.Graphics2D;

/**
 * set a grid origin with a given rotation
 */

public class SetGridOriginRule2 extends InsertShapeRule implements ArgTypes  {

	@Override
	public void paint(Graphics2D g,DocumentView view)	{
		if(p1 != null) {
			CoordinateSystem.paintOriginIcon(g,(DraftView)view,null,p1,a,true);

		}
	}


	/**
	 * Null until the origin is entered, which keeps paint from drawing the icon.
	 */
	private Point2d p1;
	private double a;

	public void solve(boolean tentative)	{

		p1  = solver.getArgPoint2d("enter origin point");

		a = solver.getArgAngle("grid angle");

		solver.argsDone();


		// set the orgin of the grid

		if(!tentative)  {
			Grid grid = m_Document.getGrid();   // the active grid
			if(grid == null) return;

			m_Document.getShapeSpace().getUndoer().aboutToChange(grid);
			grid.setOrigin(p1,a);
			m_Document.getShapeSpace().getUndoer().hasChanged(grid);
			m_Document.markDirty("Set Grid Origin");
		}


	}



}

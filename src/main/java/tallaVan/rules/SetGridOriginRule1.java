/*
 * Sets the active grid's origin and rotation from two points: the origin and a point giving the
 * direction. The values are kept in fields so paint can draw the origin icon while input
 * continues, and only a final call changes the grid, between the undoer calls. Nothing changes
 * when no grid is active.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.Grid;

import java.awt.Graphics2D;

public class SetGridOriginRule1 extends InsertShapeRule implements ArgTypes   {


	@Override
	public void paint(Graphics2D g,DocumentView view)	{
		if(p != null) {

			CoordinateSystem.paintOriginIcon(g,(DraftView)view,null,p,a,true);

		}
	}



	private Point2d p;
	private double a;


	public SetGridOriginRule1()  {

	}

	public void solve(boolean tentative)	{

		p  = solver.getArgPoint2d("enter origin point");

		Point2d p2 = solver.getArgPoint2d("direction point");

		solver.argsDone();


		// The angle from origin to direction point is negated before it is drawn and passed to
		// setOrigin.
		a = -GeoMath.angle(p,p2);

		// set the orgin of the grid

		if(!tentative)   {

			Grid grid = m_Document.getGrid();   // the active grid
			if(grid == null) return;

			// Keep setOrigin between aboutToChange and hasChanged on the same grid.
			m_Document.getShapeSpace().getUndoer().aboutToChange(grid);
			grid.setOrigin(p,a);
			m_Document.getShapeSpace().getUndoer().hasChanged(grid);
			m_Document.markDirty("Set Grid Origin");
		}


	}


}

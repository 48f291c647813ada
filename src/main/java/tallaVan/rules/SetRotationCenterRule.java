/*
 * Lets the user place the selection's rotation center handle. paint draws the rotation icon after
 * resetting the graphics transform to identity, passing the saved transform so the icon can still
 * be placed, then restores it. A final solve stores the point, converted to user coordinates, as
 * the center handle.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftRule;
import tallaVan.commands.SelectionCommand;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * set rotation center for selection
 */

public class SetRotationCenterRule extends DraftRule {

	private Point2d m_Position;

	public void paint(Graphics2D g2) {

		AffineTransform tm = g2.getTransform();
		g2.setTransform(new AffineTransform());

		if(m_Position != null)   {
			SelectionCommand.paintRotationIcon(SelectionCommand.HandleType.CENTER,m_Position,g2,tm);
		}

		g2.setTransform(tm);


	}


	public void solve(boolean tentative) {

		m_Position = solver.getArgPoint2d("enter rotation center");

		solver.argsDone();

		if(!tentative) {
			m_Document.m_SelectionInfo.setHandleLocation(SelectionCommand.HandleType.CENTER,m_Document.getCoordinateSystem().toUCS(m_Position));
			// Clearing the position stops paint from drawing the icon once the handle is set.
			m_Position = null;
		}


	}

}

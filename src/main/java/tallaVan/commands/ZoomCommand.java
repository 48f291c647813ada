/*
 * Mouse tool that zooms the view: a left-button drag draws a rubber-band rectangle in view pixels
 * and zooms to it on release, while a press and release that moves 2 pixels or less along either
 * axis zooms at the release point instead. m_Start and m_End carry the drag between the mouse
 * handlers and paint.
 */
package tallaVan.commands;

import jApp.Command;
import jApp.DocumentView;
import jApp.Rectangle2d;

import tallaVan.DraftDocument;
import tallaVan.DraftView;
import tallaVan.e2.LineStyle;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

/**
 * Zoom tool: zooms the view into a dragged rectangle, or in at a click
 */
public class ZoomCommand extends Command<DraftDocument>
	{
	// view points where the drag started and where it is now; null when not dragging
	private Point m_Start;
	private Point m_End;

	public ZoomCommand(Icon icon, DraftDocument document)
		{
		super(document, "Zoom", icon);
		}

	@Override
	public void init()
		{
		m_Start = null;
		m_End = null;
		super.init();
		}

	@Override
	public void mousePressed(MouseEvent e)
		{
		if (e.getButton() != MouseEvent.BUTTON1) return;
		m_Start = e.getPoint();
		// m_End stays null until the first drag, so paint draws nothing for a plain click.
		m_End = null;
		}

	@Override
	public void mouseDragged(MouseEvent e)
		{
		if (m_Start == null) return;
		m_End = e.getPoint();
		updateFeedback();
		}

	@Override
	public void mouseReleased(MouseEvent e)
		{
		if (m_Start == null || e.getButton() != MouseEvent.BUTTON1) return;
		DraftView view = (DraftView) e.getSource();
		Point end = e.getPoint();
		// Both sides must exceed 2 pixels: a drag from (10,10) to (50,12) has a height of 2 and
		// counts as a click.
		if (Math.abs(end.x - m_Start.x) > 2 && Math.abs(end.y - m_Start.y) > 2)
			view.zoomRect(new Rectangle2d(view.viewToWorld(m_Start), view.viewToWorld(end)));
		else
			view.zoomAt(end, Math.sqrt(2));
		// Clearing both points and refreshing the feedback removes the rectangle from the view.
		m_Start = null;
		m_End = null;
		updateFeedback();
		}

	@Override
	public void paint(Graphics2D g, DocumentView view)
		{
		if (m_Start == null || m_End == null || !view.hasMouse()) return;
		// the rectangle is in view pixels
		AffineTransform t = g.getTransform();
		g.setTransform(new AffineTransform());
		LineStyle.setBoxBorderPen(g);
		g.draw(new Rectangle(Math.min(m_Start.x, m_End.x), Math.min(m_Start.y, m_End.y),
			Math.abs(m_End.x - m_Start.x), Math.abs(m_End.y - m_Start.y)));
		// Restoring the saved transform keeps later painting in world coordinates.
		g.setTransform(t);
		}
	}

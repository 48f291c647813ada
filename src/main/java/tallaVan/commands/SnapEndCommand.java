/*
 * Replaces the clicked point with an end, vertex, midpoint or quadrant point of the shape under
 * the cursor; with no shape there the point passes through unchanged.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;

import java.awt.event.MouseEvent;

/**
 * Snaps to the nearest end point, vertex, midpoint or quadrant point of the
 * shape under the cursor
 */
public class SnapEndCommand extends SnapCommand
	{
	@Override
	public String getGuideText()
		{
		return "click shape to snap to end of";
		}

	public SnapEndCommand(DraftDocument document)
		{
		super(document, "", "snapEnd");
		}

	@Override
	protected Point2d snapIt(Point2d p, MouseEvent e, ColoredImage[] img)
		{
		DraftShape shape = pickShapes(e);
		if (shape != null)
			{
			CoordinateSystem ucs = m_Document.getCoordinateSystem();
			boolean selected = m_Document.getSelection().contains(shape);
			// The shape snaps in user coordinates, so the point goes in through toUCS and the
			// result comes back through toWCS.
			p = ucs.toWCS(shape.snapToPoint(SnapMode.SNAP_TO_END, ucs.toUCS(p), ucs, selected, img));
			}
		return p;
		}
	}

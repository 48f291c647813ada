/*
 * Command whose point argument is the clicked position, snapped to the document grid when
 * snapToGrid is set.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;

import java.awt.event.MouseEvent;

/**
 * Command that takes a clicked point, optionally snapped to the grid
 */
public class ClickPointCommand extends SnapCommand
	{
	private boolean snapToGrid;

	@Override
	public String getGuideText()
		{
		return snapToGrid ? "click grid point to snap to" : "click anywhere";
		}

	public ClickPointCommand(DraftDocument document, boolean snapToGrid, String name, String icon)
		{
		super(document, name, icon);
		this.snapToGrid = snapToGrid;
		}
	@Override
	protected Point2d snapIt(Point2d point, MouseEvent mouseEvent, ColoredImage[] icon)
		{
			// Snapping uses the current coordinate system's scale. The mouse event and the icons
			// are not used.
			if (snapToGrid)
			return getDocument().getGrid().snap(point, (m_Document.getCoordinateSystem()).getScale());
		return point;
		}
	}

/*
 * Replaces the clicked point with the closest snap point among reference marks and groups on
 * snappable layers, comparing distances in user coordinates; if no such shape exists, the point
 * passes through unchanged.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;

import java.awt.event.MouseEvent;

/**
 * Snaps to the reference point nearest to the cursor: reference marks and
 * the reference points of groups, within the snap depth and layer settings
 */
public class SnapRefCommand extends SnapCommand
	{
	@Override
	public String getGuideText()
		{
		return "click near reference point to snap to";
		}

	public SnapRefCommand(DraftDocument document)
		{
		super(document, "", "snapRef");
		}

	@Override
	protected Point2d snapIt(Point2d p, MouseEvent e, ColoredImage[] img)
		{
		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		Point2d up = ucs.toUCS(p);
		Point2d nearest = null;
		PickIterator iterator = new PickIterator(m_Document, m_Document.m_SnapGroupMode.intValue())
			{
			@Override
			public boolean isPickable(Layer shapeLayer)
				{
				return shapeLayer.isSnappable();
				}
			};
		for (DraftShape shape : iterator)
			if (shape instanceof ReferenceMark || shape instanceof ShapeGroup)
				{
				Point2d t = shape.snapToPoint(SnapMode.SNAP_TO_END, up, ucs, false, img);
				// Squared distances order points the same way as real distances, so no square root
				// is needed; on a tie the earlier shape is kept because the test is strict.
				if (nearest == null || up.distance_sqr(t) < up.distance_sqr(nearest)) nearest = t;
				}
		// The winner is in user coordinates and goes back to world coordinates here.
		return nearest != null ? ucs.toWCS(nearest) : p;
		}
	}

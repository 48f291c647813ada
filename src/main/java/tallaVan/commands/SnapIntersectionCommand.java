package tallaVan.commands;

import geomath.ShapeMath;

import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.RenderContext;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;

import java.awt.event.MouseEvent;
import java.util.LinkedList;

/**
 * Snaps to the intersection, nearest to the cursor, of the shape under the
 * cursor with another shape
 */
public class SnapIntersectionCommand extends SnapCommand
	{
	private boolean m_Virtual;

	@Override
	public String getGuideText()
		{
		return "click shape near intersection to snap to";
		}

	public SnapIntersectionCommand(DraftDocument document)
		{
		this(document, "snapIntersection", false);
		}

	// virtual: snap where the shapes' extensions (infinite lines, whole circles) meet too
	protected SnapIntersectionCommand(DraftDocument document, String icon, boolean virtual)
		{
		super(document, "", icon);
		m_Virtual = virtual;
		}

	private void addOtherShapes(LinkedList<DraftShape> list, DraftShape shape1, DraftShape shape2)
		{
		if (shape2 instanceof ShapeGroup)
			{
			for (DraftShape s : (ShapeGroup) shape2)
				addOtherShapes(list, shape1, s);
			return;
			}
		if (shape2 != shape1 && (m_Virtual || shape2.intersectsExtents(shape1))) list.add(shape2);
		}

	/** whether the shape passes within the hit radius of world point p */
	private static boolean touches(DocumentView view, Point2d p, DraftShape shape)
		{
		HitDetector hitTest = view.getHitTest(view.worldToView(p), 3);
		shape.paint(hitTest.getGraphics(), RenderContext.AS_NORMAL, null);
		return hitTest.hitDetected();
		}

	@Override
	protected Point2d snapIt(Point2d p, MouseEvent e, ColoredImage[] img)
		{
		DraftShape shape1 = pickShapes(e);
		if (shape1 == null) return p;

		LinkedList<DraftShape> others = new LinkedList<DraftShape>();
		PickIterator iterator = new PickIterator(m_Document, m_Document.m_SnapGroupMode.intValue())
			{
			@Override
			public boolean isPickable(Layer shapeLayer)
				{
				return shapeLayer.isSnappable();
				}
			};
		for (DraftShape shape : iterator)
			addOtherShapes(others, shape1, shape);

		DocumentView view = (DocumentView) e.getSource();
		Point2d nearest = null;
		for (DraftShape shape2 : others)
			{
			// intersection of the extended shapes; a real one lies on both
			Point2d x = ShapeMath.calculateIntersection(p, shape1, shape2);
			if (x == null || (nearest != null && p.distance_sqr(x) >= p.distance_sqr(nearest))) continue;
			if (m_Virtual || (touches(view, x, shape1) && touches(view, x, shape2))) nearest = x;
			}
		if (nearest == null) return p;
		img[0] = m_Virtual ? m_SnapIconA : m_SnapIconI;
		return nearest;
		}
	}

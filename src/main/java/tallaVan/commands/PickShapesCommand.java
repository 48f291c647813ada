/*
 * Base for commands that pick shapes under the mouse. pickShapes builds a small pick area and a
 * hit detector around the cursor, paints each pickable shape that meets the area into the
 * detector's graphics, and keeps up to five hits. Tab presses cycle through those hits via
 * m_PickCount. The chosen shape is remembered as m_ShapeUnderCursor, and paint2 draws it
 * highlighted until the feedback is cleared.
 */
package tallaVan.commands;

import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Rectangle2d;
import jApp.utils.GlobalEventHook;

import tallaVan.DraftCommand;
import tallaVan.DraftDocument;
import tallaVan.RenderContext;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

/**
 * superclass for all picking-based commands
 */

public abstract class PickShapesCommand extends DraftCommand
	{

	private HitDetector m_HitTes;
	private Graphics2D m_PickGraphics;
	private Layer m_PickInLayer;
	private Rectangle2d m_PickArea;
	private DraftShape m_ShapeUnderCursor;
	protected int m_PickCount;
	private LinkedList<DraftShape> m_PickedShapes;

	public PickShapesCommand(DraftDocument document, String name, String icon)
		{
		super(document, name, icon);
		}

	@Override
	public void clearFeedback()
		{
		super.clearFeedback();
		m_ShapeUnderCursor = null;
		}

	@Override
	public void init()
		{
		super.init();
		clearFeedback();
		// Resets the Tab cycle so each run starts from the first hit.
		m_PickCount = 0;
		}

	@Override
	public void paint2(Graphics2D g, DocumentView view)
		{
		super.paint2(g, view);
		if (m_ShapeUnderCursor != null)
			{
			m_ShapeUnderCursor.paint(g, RenderContext.AS_HILITED, null);
			}
		}

	protected void rejectPick()
		{
		clearFeedback();
		}

	protected HitDetector getHitDetector()
		{
		return m_HitTes;
		}

	protected DraftShape pickShapes(MouseEvent e)
		{
		// The same radius around the cursor is used for the coarse extents test and for the hit
		// detector.
		int hit_radius = 3;
		DocumentView view = (DocumentView) (e.getSource());
		m_PickArea = getPickExtents(view, e.getPoint(), hit_radius);
		m_HitTes = view.getHitTest(e.getPoint(), hit_radius);
		m_PickGraphics = m_HitTes.getGraphics();
		m_PickedShapes = new LinkedList<DraftShape>();
		doPickTesting(m_PickedShapes);

		// tab presses cycle through overlapping shapes
		DraftShape newPick = m_PickedShapes.isEmpty() ? null : (DraftShape) m_PickedShapes.get(m_PickCount % m_PickedShapes.size());
		if (newPick != m_ShapeUnderCursor)
			{
			m_ShapeUnderCursor = newPick;
			}
		return m_ShapeUnderCursor;
		}

	protected LinkedList<DraftShape> getPickList()
		{
		return m_PickedShapes;
		}

	@Override
	protected void tabPressed()
		{
		m_PickCount++;
		// Posts a mouse event without movement so the pick is redone at the same position with the
		// new count.
		GlobalEventHook.postMouseNotMovedEvent();
		}

	private void doPickTesting(final LinkedList<DraftShape> list)
		{
		// Shapes are swept over the group range set by the document's snap group mode, and a layer
		// counts as pickable only if it is snappable.
		PickIterator iterator = new PickIterator(m_Document, m_Document.m_SnapGroupMode.intValue())
			{
			@Override
			public boolean isPickable(Layer shapeLayer)
				{
				return shapeLayer.isSnappable();
				}
			};
		for (DraftShape shape : iterator)
			if (shape.intersectsExtents(m_PickArea))
				{
				// Only shapes that pass the cheap extents test are painted into the hit detector's
				// graphics, which then reports whether they touched the pick point.
				shape.paint(m_PickGraphics, RenderContext.AS_NORMAL, null);
				if (m_HitTes.hitDetected())
					{
					// At most five hits are kept, and addFirst puts the shape tested last at index
					// 0.
					if (shape != null && list.size() < 5) list.addFirst(shape);
					}
				}
		}
	}

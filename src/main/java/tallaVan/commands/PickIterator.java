package tallaVan.commands;

import tallaVan.DraftDocument;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Purpose of this class is to incapsulate all shape/layer pickability logic
 * code.
 */
public abstract class PickIterator implements Iterable<DraftShape>
	{
	private Layer m_PickInLayer;
	private boolean m_DoSubGroups;
	private ShapeGroup m_StartGroup;

	/**
	 * iterate over all shapes in the document, descending into groups but
	 * not returning the groups themselves
	 */
	public final static int ALL_GROUPS = 3;
	/**
	 * iterate over shapes in the active group and in its subgroups, but do not
	 * iterate over the group's itself.
	 */
	public final static int ACTIVE_GROUP_AND_SUBGROUPS = 2;
	/**
	 * iterate over shapes and groups in the active group, without descending
	 * into subgroups
	 */
	public final static int ACTIVE_GROUP = 1;

	/** iterate over shapes in current layer only */
	public final static int CURRENT_LAYER = 2;
	/** iterate over shapes from all layers */
	public final static int ALL_LAYERS = 1;

	/**
	 * Create the PickIterator
	 * 
	 * @param document
	 *            the document
	 * @param group
	 *            what range to be swept by iterator
	 */
	public PickIterator(final DraftDocument document, int group)
		{
		// group must be one of the three group constants; any other value throws. CURRENT_LAYER
		// also equals 2, but it is a layer-mode value, compared only against m_SnapLayerMode.
		if (group == ACTIVE_GROUP)
			{ // iterate active group only
			m_StartGroup = document.m_ShapeSpace.getActiveGroup();
			m_DoSubGroups = false;
			}
		else if (group == ALL_GROUPS)
			{ // iterate over all shapes & groups
			m_StartGroup = document.m_ShapeSpace.getRootGroup();
			m_DoSubGroups = true;
			}
		else if (group == ACTIVE_GROUP_AND_SUBGROUPS)
			{ // iterate active group & subgroups
			m_StartGroup = document.m_ShapeSpace.getActiveGroup();
			m_DoSubGroups = true;
			}
		else throw new IllegalArgumentException("bad snapDepth");
		// Any snap layer mode other than CURRENT_LAYER leaves the layer filter off.
		if (document.m_SnapLayerMode.intValue() == CURRENT_LAYER)
			m_PickInLayer = document.getCurrentLayer();
		else m_PickInLayer = null;
		}

	/**
	 * Checks run in order: layer filter, group exclusion, hidden layer, then the subclass's layer
	 * rule. A shape with no layer passes once the first two checks allow it.
	 */
	public boolean isPickable(DraftShape shape)
		{
		Layer shapeLayer = shape.getLayer();
		if (m_PickInLayer != null && shapeLayer != m_PickInLayer) return false;
		// When descending, groups are skipped and their members are returned instead. With
		// ACTIVE_GROUP a group is returned as a single shape.
		if (shape instanceof ShapeGroup && m_DoSubGroups) return false;
		if (shapeLayer != null && !shapeLayer.isVisible()) return false;
		if (shapeLayer == null) return true;
		return isPickable(shapeLayer);
		}

	/**
	 * PickIterator does not know it's intended use, so it can't tell whether a
	 * layer is pickable. Subclasses decide this.
	 * 
	 * @param layer
	 * @return whether layer is pickable
	 */
	public abstract boolean isPickable(Layer layer);

	@Override
	public Iterator<DraftShape> iterator()
		{
		// Depth-first walk with one shape of look-ahead. The next shape is found when the iterator
		// is built and after each next(), so hasNext() has no side effects. next() returns null
		// once the walk is exhausted.
		return new Iterator()
			{
			private ShapeGroup m_CurrentGroup = m_StartGroup;

			private LinkedList<Iterator> m_Stack = new LinkedList<Iterator>();
			private Iterator m_CurrentIterator = m_CurrentGroup.iterator();
			// Initialisers run in textual order: m_CurrentIterator must be set before getNext()
			// runs here.
			private DraftShape m_NextShape = getNext();

			private DraftShape getNext()
				{
				DraftShape t;
				while (((t = getNextCandidate()) != null && !isPickable(t))) ;
				return t;
				}

			private DraftShape getNextCandidate()
				{
				if (m_CurrentIterator.hasNext())
					{
					DraftShape t = (DraftShape) m_CurrentIterator.next();
					// The group itself is still returned as a candidate. Its children come next,
					// before its remaining siblings, while the parent's iterator waits on the
					// stack.
					if (t instanceof ShapeGroup && m_DoSubGroups)
						{
						m_Stack.addLast(m_CurrentIterator);
						m_CurrentIterator = ((ShapeGroup) t).iterator();
						}
					return t;
					}
				else
					{
					// Recursion depth here is bounded by the group nesting depth.
					if (m_Stack.isEmpty()) return null;
					m_CurrentIterator = (Iterator) m_Stack.removeLast();
					return getNextCandidate();
					}
				}

			@Override
			public boolean hasNext()
				{
				if (m_NextShape != null) return true;
				return false;
				}

			@Override
			public Object next()
				{
				DraftShape c = m_NextShape;
				m_NextShape = getNext();
				return c;
				}

			@Override
			public void remove()
				{
				throw new IllegalArgumentException("remove not supported");
				}
			};
		}

	}

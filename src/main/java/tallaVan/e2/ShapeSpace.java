/*
 * Holds a drawing's shape tree, a root group with one group marked active, plus its layers and
 * line styles, and forwards shape-change notices to observers registered per shape. Shapes are
 * inserted, replaced and removed through the group that holds them, found by searching from the
 * root. Layers and line styles are found by name, while contains tests identity. List models are
 * built on first use, and useUndoer attaches an undoer and a line-style variable that
 * updateVariables keeps current.
 */
package tallaVan.e2;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Undoer;
import jApp.Variable;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

@SuppressWarnings("serial")
public final class ShapeSpace
	{
	static final long serialVersionUID = 2;

	public ShapeGroup m_RootGroup;
	public ShapeGroup m_ActiveGroup;

	private LinkedList<LineStyle> m_LineStyles = new LinkedList<LineStyle>();
	private LinkedList<Layer> m_Layers = new LinkedList<Layer>();

	private transient Undoer m_Undoer;
	private transient Variable m_LineStylesVariable;

	private transient LayerListModel m_LayerListModel;
	private transient LineStyleListModel m_LineStyleListModel;
	/**
	 * Each shape with observers has one list here; removeShapeObserver drops the entry once its
	 * list is empty.
	 */
	private transient Hashtable<DraftShape, LinkedList<ShapeObserver>> m_ShapeObservers = new Hashtable<DraftShape, LinkedList<ShapeObserver>>();

	public void shapeChanged(DraftShape shape)
		{
		LinkedList<ShapeObserver> list = m_ShapeObservers.get(shape);
		if (list != null)
			{
			for (ShapeObserver o : list)
				o.shapeChanged(shape);
			}
		}

	public void addShapeObserver(DraftShape shape, ShapeObserver observer)
		{
		LinkedList<ShapeObserver> list = m_ShapeObservers.get(shape);
		if (list == null)
			{
			list = new LinkedList<ShapeObserver>();
			m_ShapeObservers.put(shape, list);
			}
		list.add(observer);
		}

	public void removeShapeObserver(DraftShape shape, ShapeObserver observer)
		{
		LinkedList<ShapeObserver> list = m_ShapeObservers.get(shape);
		if (list != null)
			{
			list.remove(observer);
			if (list.size() == 0)
				m_ShapeObservers.remove(shape);
			}
		}

	public void removeAllShapeObservers(DraftShape shape)
		{
		m_ShapeObservers.remove(shape);
		}

	/**
	 * Takes over another space's groups and lists by reference, not by copy, then moves the root
	 * group into this space.
	 */
	public void initFrom(ShapeSpace space)
		{
		m_KeyShape = space.m_KeyShape;

		m_ActiveGroup = space.m_ActiveGroup;
		m_RootGroup = space.m_RootGroup;
		m_LineStyles = space.m_LineStyles;
		m_Layers = space.m_Layers;

		m_RootGroup.moveToSpace(this);
		}

	public LayerListModel getLayerListModel()
		{
		if (m_LayerListModel == null)
			m_LayerListModel = new LayerListModel(this);
		return m_LayerListModel;
		}

	public LineStyleListModel getLineStyleListModel()
		{
		if (m_LineStyleListModel == null)
			m_LineStyleListModel = new LineStyleListModel(this);
		return m_LineStyleListModel;
		}

	public void clearAllCaches()
		{
		for (LineStyle ls : m_LineStyles)
			ls.clearAllCaches();
		getRootGroup().clearAllCaches();
		}

	/**
	 * A missing root group becomes an empty one at the origin, a missing active group falls back
	 * to the root, and both are checked; a space below version 1 has every layer made pickable and
	 * is raised to version 1.
	 */
	public void checkAndFixIntegrity()
		{
		if (m_RootGroup == null)
			{
			m_RootGroup = new ShapeGroup(new Point2d(0, 0));
			System.out.println("m_RootGroup was null, created a new one");
			}

		if (m_ActiveGroup == null)
			{
			m_ActiveGroup = m_RootGroup;
			System.out.println("m_ActiveGroup was null, defaulted to m_RootGroup");
			}

		m_RootGroup.checkAndFixIntegrity(this);
		m_ActiveGroup.checkAndFixIntegrity(this);

		if (m_Version < 1)
			{
			System.out.println("Updating layers");

			for (Layer l : m_Layers)
				{
				l.setPickable(true);
				}
			m_Version = 1;
			}
		}

	public void fixSpaceRefs()
		{
		m_RootGroup.fixSpaceRefs(this);
		}

	public void addLayer(Layer layer)
		{
		// A layer already in the list by equals is ignored, so the list model is not told of a
		// duplicate.
		if (getLayers().contains(layer))
			return;

		getLayers().add(layer);
		getLayerListModel().fireInsertLayer();
		}

	private int m_Version = 1;

	public void setActiveGroup(ShapeGroup group)
		{
		// A null group is refused: a stack trace is printed and the active group stays as it was.
		if (group != null)
			m_ActiveGroup = group;
		else
			try
				{
				throw new Exception("Attempt to set ActiveGroup to null!");
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
		}

	public ShapeGroup getActiveGroup()
		{
		return m_ActiveGroup;
		}

	public ShapeGroup getRootGroup()
		{
		return m_RootGroup;
		}

	public Undoer getUndoer()
		{
		// Returns null while disabled, so every caller has to cope with no undoer.
		if (m_UndoerDisabled)
			return null;
		return m_Undoer;
		}

	private transient boolean m_UndoerDisabled;

	public void disableUndoer(boolean t)
		{
		m_UndoerDisabled = t;
		}

	public void useUndoer(Undoer uer, Variable lsv)
		{
		m_Undoer = uer;
		m_LineStylesVariable = lsv;
		updateVariables();
		}

	public void updateVariables()
		{
		if (m_LineStylesVariable != null)
			m_LineStylesVariable.setValue(m_LineStyles);

		getLayerListModel().fireAllChanged();
		}

	public ShapeSpace()
		{
		m_ActiveGroup = new ShapeGroup(new Point2d(0, 0));
		m_RootGroup = m_ActiveGroup;
		m_RootGroup.beInSpace(this);
		}

	public Iterator listIterator()
		{
		return m_RootGroup.iterator();
		}

	private DraftShape m_KeyShape = null;

	public void setKeyShape(DraftShape shape)
		{
		m_KeyShape = shape;
		}

	public DraftShape getKeyShape()
		{
		return m_KeyShape;
		}

	public LinkedList<Layer> getLayers()
		{
		return m_Layers;
		}

	public LinkedList<LineStyle> getLineStyles()
		{
		return m_LineStyles;
		}

	/**
	 * Returns this space's layer whose name matches fromLayer's; with no match it builds a new
	 * Layer from fromLayer for this space, and this method itself does not add it to the list,
	 * unlike getLineStyle, which appends.
	 */
	public Layer getLayer(Layer fromLayer)
		{
		if (fromLayer == null)
			return null;

		Iterator i = getLayers().listIterator();
		while (i.hasNext())
			{
			Layer toLayer = (Layer) i.next();
			if (toLayer.getName().equals(fromLayer.getName()))
				return toLayer;
			}

		Layer toLayer = new Layer(fromLayer, this);
		return toLayer;
		}

	/**
	 * Unions each shape's extents in view coordinates into one rectangle, then maps that rectangle
	 * back through the inverse view transform.
	 */
	public java.awt.geom.Area getFeedbackArea(DocumentView view, Iterator i)
		{
		Rectangle2d extents = new Rectangle2d();

		Transform2d tform = view.getViewTransform();

		int n = 0;
		while (i.hasNext())
			{
			DraftShape shape = (DraftShape) i.next();
			Rectangle2d bounds = shape.getExtents(tform, true);
			extents = extents.union(bounds);
			n++;
			}

		java.awt.geom.Area area = new java.awt.geom.Area(extents.asRectangle2D());
		area.transform(view.getInverseViewTransform());

		return area;
		}

	/**
	 * Returns the stored style with the same name, or else appends the given style itself and
	 * returns it, so later name lookups find it.
	 */
	public LineStyle getLineStyle(LineStyle linestyle)
		{
		if (linestyle == null) return null;

		Iterator i = m_LineStyles.iterator();

		while (i.hasNext())
			{
			LineStyle nextls = (LineStyle) i.next();
			if (nextls.getName().equals(linestyle.getName()))
				return nextls;
			}

		m_LineStyles.addLast(linestyle);
		return linestyle;
		}

	public LineStyle getLineStyle(String name)
		{
		Iterator i = m_LineStyles.iterator();

		while (i.hasNext())
			{
			LineStyle nextls = (LineStyle) i.next();
			if (nextls.getName().equals(name))
				return nextls;
			}

		return null;
		}

	private void readObject(java.io.ObjectInputStream s) throws java.io.IOException, ClassNotFoundException
		{
		s.defaultReadObject();
		// Reads follow writeObject's order: line styles, layers, then one object that is discarded
		// to match the null written there; updateVariables then refreshes the attached views.
		m_LineStyles = (LinkedList<LineStyle>) s.readObject();
		m_Layers = (LinkedList<Layer>) s.readObject();
		s.readObject();
		updateVariables();
		}

	private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException, ClassNotFoundException
		{
		s.defaultWriteObject();
		s.writeObject(m_LineStyles);
		s.writeObject(m_Layers);
		s.writeObject(null);
		}

	/**
	 * Compares by identity, unlike the name match in getLayer, so another Layer with the same name
	 * is not contained.
	 */
	public boolean contains(Layer layer)
		{
		Iterator i = getLayers().listIterator();
		while (i.hasNext())
			{
			if ((Layer) i.next() == layer)
				return true;
			}
		return false;
		}

	public Layer getLayer(String name)
		{
		Iterator i = getLayers().listIterator();
		while (i.hasNext())
			{
			Layer layer = (Layer) i.next();
			if (layer.getName().equals(name))
				return layer;
			}

		return null;
		}

	public boolean contains(LineStyle linestyle)
		{
		Iterator i = m_LineStyles.iterator();
		while (i.hasNext())
			{
			if ((LineStyle) i.next() == linestyle)
				return true;
			}
		return false;
		}

	public void insertAfter(DraftShape insert, DraftShape after)
		{
		// The shape must already have a layer; it joins this space and is placed after the given
		// shape inside whichever group holds that shape.
		if (insert.getLayer() == null)
			throw new IllegalArgumentException();

		insert.beInSpace(this);

		ShapeGroup container = m_RootGroup.findParent(after);
		container.insertAfter(insert, after);
		}

	/**
	 * The new shape takes the old one's layer and is inserted right after it before the old one is
	 * removed, so it keeps the same place in the same group.
	 */
	public void replace(DraftShape shape, DraftShape with)
		{
		with.beInSpace(this);
		with.beInLayer(shape.getLayer());
		ShapeGroup container = m_RootGroup.findParent(shape);
		container.insertAfter(with, shape);
		container.remove(shape);
		}

	public void remove(DraftShape shape)
		{
		m_RootGroup.remove(shape);
		}

	public int getNumberOfLayers()
		{
		return m_Layers.size();
		}

	public Layer getLayer(int i)
		{
		return m_Layers.get(i);
		}
	

	protected void writeJSON()
		{
		}
	}

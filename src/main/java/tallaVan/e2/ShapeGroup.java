/*
 * Holds an ordered tree of drawing shapes that act as one unit, plus an array of reference points
 * used as its handles, snap targets and part of its extents. Most operations (space and layer
 * moves, cache clearing, validation, painting, transforms, serialization) run on the group's own
 * state and then recurse into each child through the ShapeList. Any mutation that goes through
 * add, insertAfter or transform ends in shapeChanged, which notifies the children and rebuilds the
 * cached rectangular outline from the current extents. Reference points are replaced as a whole
 * array on transform and parse, never edited in place.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.Func;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class ShapeGroup extends DraftShape implements Iterable<DraftShape> 
{
	final static long serialVersionUID = 1L; 
	public ShapeList m_Shapes;
	/**
	 * Cached bounding rectangle rebuilt by recalcOutLine on every shapeChanged; transient, so it
	 * is not serialized and stays null until the first change.
	 */
	transient private Shape m_Outline;
	
	@Override
	public void debugDump(int ntab)
	{
	   super.debugDump(ntab);
	   // Children are dumped three columns deeper than the group itself, so nesting shows in the
	   // output.
	   for(DraftShape shape : m_Shapes)
		   shape.debugDump(ntab+3);
	}

	@Override
	public void moveToSpace(ShapeSpace new_space) 
	{
		super.moveToSpace(new_space);
		ListIterator<DraftShape> i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = i.next();
			shape.moveToSpace(new_space);
		}
	}
	
	public ShapeGroup()
	{
		m_Shapes = new ShapeList(this);
		m_ReferencePoints = new Point2d[0];
	}
	
	public ShapeList getShapes()
	{
		return m_Shapes;
	}
	
	public String getInfo(DraftDocument doc, boolean bMoreInfo)
	{
		// The detailed form lists at most 20 reference points, so very large groups keep a bounded
		// info text.
		if(bMoreInfo)
		{
			String t = super.getInfo(doc, bMoreInfo);
			for(int i = 0; i<Math.min(20,m_ReferencePoints.length); i++)
				t += "[" + i + "] " + formatPosition(doc, m_ReferencePoints[i]) + "\n";
			return t;
		}	
		if(m_ReferencePoints.length > 0)
			return "G " + formatPosition(doc, m_ReferencePoints[0]) + "\n";
		return "G";
	}
	
	public String getName() 
	{ return "Group"; }
	
	public void clearAllCaches()
	{
		super.clearAllCaches();
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.clearAllCaches();
		}
	}
	
	public void checkAndFixIntegrity(ShapeSpace space)
	{
		super.checkAndFixIntegrity(space);
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.checkAndFixIntegrity(space);
		}

	}

	@Override
	public void validateValues() 
	{
		super.validateValues();
		if(m_ReferencePoints != null)
		{
			for(Point2d p : m_ReferencePoints)
				validate(p);
		}
		else
			System.out.println("m_ReferencePoints null");
		
		for(DraftShape e : this)
			e.validateValues();
	}
	
	public void fixThem() {}
	
	public void validate(ShapeSpace space) 
	{
		super.validate(space);
		// Unlike validateValues, this form asserts instead of printing when the reference points
		// are missing.
		Assert.ASSERT(m_ReferencePoints != null);
		for(int i = 0; i<m_ReferencePoints.length; i++ )
			Assert.VALIDATE(m_ReferencePoints[i]);

		Assert.ASSERT(m_Shapes != null);
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.validate(space);
		}
	}

	
	public boolean contains(DraftShape x)
	{
		// A group counts as containing itself; other shapes are found by identity, searching
		// nested groups depth-first.
		if(this == x)
			return true;
		
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			if(shape == x)
				return true;
			if(shape instanceof ShapeGroup)
				if(((ShapeGroup)shape).contains(x))
					return true;
		}
		
		return false;
	}
	
	public void changeLayer(Layer old_layer, Layer new_layer)
	{
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.changeLayer(old_layer, new_layer);
		}
	}
	
	public void beInLayer(Layer _layer)
	{
	}
	
	@Override
	public void beInSpace(ShapeSpace _space)
	{
		super.beInSpace(_space);
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.beInSpace(_space);
		}
	}

	@Override
	public void beInSpace(ShapeSpace _space, Layer _layer)
	{
		// The layer is passed as null to the base class and only the children receive it, since a
		// group draws nothing of its own on a layer.
		super.beInSpace(_space, null); //Layer is taken care of here. 
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.beInSpace(_space, _layer);
		}
	}

	
	public void writeXMLoutput(PrintWriter out, String tab)
	{
		// Reference points are written before the children, both indented one level deeper than
		// the opening tag.
		out.println(tab+"<group>");
		tab = tab + "   ";
		
		for(int i=0; i<m_ReferencePoints.length; i++)
			writeXMLoutput_Point2d(out, tab, "refpoint", m_ReferencePoints[i]);
		
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.writeXMLoutput(out, tab);
		}
		out.println(tab+"</group>");
	}
	
	public ShapeGroup(Point2d _ref)
	{
		m_Shapes = new ShapeList(this);
		if(_ref == null)
		{
			m_ReferencePoints = new Point2d[0];
			return;
		}

		// Both slots hold the same Point2d instance until a transform replaces the array with
		// freshly transformed points.
		m_ReferencePoints = new Point2d[2];
		m_ReferencePoints[0] = _ref;
		m_ReferencePoints[1] = _ref;
	}

	public ShapeGroup(LinkedList _refs)
	{
		m_Shapes = new ShapeList(this);
		// One extra slot is reserved so slot 0 can duplicate the first point; for refs [a, b] the
		// array becomes [a, a, b]. An empty list gives a single new default point.
		m_ReferencePoints = new Point2d[_refs.size()+1];
		int j = 1;
		if(m_ReferencePoints.length > 1) {
			ListIterator i = _refs.listIterator();
			while(i.hasNext()) {
				m_ReferencePoints[j] = (Point2d) i.next();
				j++;
			}
			m_ReferencePoints[0] = m_ReferencePoints[1];
		}
		else {
			m_ReferencePoints[0] = new Point2d();
		}
	}
	
	public long countElements()
	{
		// Starts at 1 to count the group itself, then adds each child's own count; a group holding
		// two shapes that each report 1 returns 3.
		long N=1;
		for(DraftShape shape : this)
		{
			N += shape.countElements();
		}
		return N;
	}

	@Override
	public Iterator iterator()
	{
		return m_Shapes.listIterator();
	}
	
	//Default is false.
	public void add(DraftShape shape)
	{
		// Same as add(shape, false): appends at the end and then runs shapeChanged.
		add(shape, false);
	}

	public void quickAdd(DraftShape shape, boolean first)
	{
		// Skips shapeChanged, so neither the children nor the cached outline are refreshed; the
		// caller must trigger that later.
		m_Shapes.add(shape, first);
	}
	
	public void add(DraftShape shape, boolean first)
	{
		m_Shapes.add(shape, first);
		shapeChanged();
	}
	
	public void insertAfter(DraftShape shape, DraftShape after)
	{
		m_Shapes.insertAfter(shape, after);
		shapeChanged();
	}

	
	public boolean remove(DraftShape shape)
	{
		// Tries a direct child first and only then descends into child groups, stopping at the
		// first group that removes the shape.
		if(m_Shapes.remove(shape))
			return true;
		
		Iterator i = m_Shapes.iterator();
		while(i.hasNext())
		{
			DraftShape child = (DraftShape)i.next();
			if(!child.isGroup())
				continue;
			if(((ShapeGroup)child).remove(shape))
				return true;
		}
		return false;
	}

	public ShapeGroup findParent(DraftShape shape) 
	{
		// Depth-first search by identity; returns the innermost group that directly holds the
		// shape, or null when it is not in this tree.
		for(DraftShape child : this)
		{
			if(child == shape)
				return this;
			if(!child.isGroup())
				continue;
			ShapeGroup parent = ((ShapeGroup)child).findParent(shape);
			if(parent != null)
				return parent;
		}
		return null;
	}

	public boolean isGroup() 
	{
		return true;
	}

	
	public void paint2(Graphics2D g, RenderContext hints)
	{
		// The active flag is saved and restored after painting, so marking this group's children
		// active does not leak to shapes painted after it.
		boolean sa = hints.m_Active;
		if(m_Space != null)
			hints.m_Active |= m_Space.m_ActiveGroup==this;
		
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.paint(g,  hints, null);
		}
		
		hints.m_Active = sa;
	}
	
	public Point2d m_ReferencePoints[];
	
	public void transform(Transform2d m, TransformMode how, boolean subgroups, boolean quick)
	{
		// Children are transformed first, so the group's outline, rebuilt by shapeChanged below,
		// reflects their new positions.
		if(subgroups)
		{
			ListIterator i = m_Shapes.listIterator();
			while(i.hasNext())
			{
				DraftShape shape = (DraftShape)i.next();
				shape.transform(m, how, subgroups, quick);
			}
		}
		
		// Quick transforms skip the aboutToChange/hasChanged pair, leaving the change unrecorded
		// for undo.
		if(!quick)
			aboutToChange();
		
		// A new array is built rather than editing points in place, so an array obtained earlier
		// from getHandles keeps the old positions.
		Point2d[] t = new Point2d[m_ReferencePoints.length];
		for(int i=0; i<m_ReferencePoints.length; i++)
			t[i] = m.transform(m_ReferencePoints[i]);
		m_ReferencePoints = t;
		
		shapeChanged();
		
		if(!quick)
			hasChanged(); 
	}
    
	public void setHandles(Point2d p[], int i)
	{
		aboutToChange();
		
		// A negative index is clamped to 0. The translation comes from Func.delta between stored
		// handle i and the new p[i] and moves the whole group, children included, while keeping
		// its shape.
		if(i<0)
			i = 0;
		Point2d delta = Func.delta(m_ReferencePoints[i], p[i]);
		Transform2d m = TransformFactory.getTranslateInstance(delta.x, delta.y);
		transform(m, TransformMode.POSITION_ONLY, true, false);
		
		hasChanged(); 
	}
	
	public Point2d[] getHandles()
	{
		// Returns the live array, not a copy.
		return m_ReferencePoints;		
	}
    
	public Object clone() 
	{
		ShapeGroup cloned = (ShapeGroup)super.clone();
		
		// Children are deep-cloned into a new list owned by the clone, so changes to one group's
		// children leave the other's untouched.
		cloned.m_Shapes = m_Shapes.clone(cloned);
		
		cloned.m_ReferencePoints = (Point2d[])m_ReferencePoints.clone();
		// Each reference point is copied so the clone shares no Point2d with the original.
		for(int i = 0; i<m_ReferencePoints.length; i++)
			cloned.m_ReferencePoints[i] = new Point2d(m_ReferencePoints[i]);

		return cloned;
	}

	public Point2d snapToPoint(SnapMode snapmode, Point2d p, CoordinateSystem cs, boolean stretch_mode, ColoredImage icon[])
	{
		// Only the group's reference points are snap candidates, converted into the user
		// coordinate system before the nearest one to p is chosen; children's points are not
		// considered.
		int n = m_ReferencePoints.length;
		Point2d t[] = new Point2d[n];
		for(int i = 0; i<n; i++)
		{
			t[i] = cs.toUCS(m_ReferencePoints[i]);
		}
		return GeoMath.findNearest(p, t);
	}
	
	public void doubleClick(DraftDocument doc, MouseEvent e) { }

	public Rectangle2d getExtents(Transform2d m, boolean on_layout)
	{
		Rectangle2d ex = new Rectangle2d();
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			// Children are always measured with on_layout false, whatever the caller passed.
			Rectangle2d r = shape.getExtents(m, false);
			if(Double.isNaN(r.x1)) System.out.println("NaN detected " + ex);
			ex = r.union(ex);
		}
		// Reference points widen the box too, so a group still has extents from its handles even
		// when its children do not.
		for(int j=0; j<m_ReferencePoints.length; j++)
		{
			Point2d rp = m.transform(m_ReferencePoints[j]);
			if(Double.isNaN(rp.x)) System.out.println("NaN detected " + ex);
			if(ex == null) ex = new Rectangle2d(rp, rp);
			else ex = ex.union(rp);
		}
		// On NaN coordinates a stack trace is printed and a fixed fallback rectangle is returned
		// instead of propagating NaN.
		if(Double.isNaN(ex.x1))
		{
			try {
				System.out.println(ex);	
			    throw new Exception("NaN in getExtents");
			}
			catch(Throwable thwb) {
				thwb.printStackTrace();
				return new Rectangle2d(-100.0, -100.0, 200.0, 200.0);
			}
		}
		return ex;
	}

	public boolean intersectsExtents(Rectangle2d rec)
	{
		// Always true, so extent culling never skips a group; its children are tested individually
		// when painted.
		return true;
	}

	@Override
	public void moveToLayer(Layer new_layer) {
		ListIterator i = m_Shapes.listIterator();
		while(i.hasNext())
		{
			DraftShape shape = (DraftShape)i.next();
			shape.moveToLayer(new_layer);
		}
	}

	public boolean isLocked() 
	{
		// A group counts as locked as soon as any direct child reports itself locked.
		for(DraftShape shape : this)
			if(shape.isLocked())
				return true;
		return false;
	}
	
	private void recalcOutLine()
	{
		m_Outline = getExtents(new Transform2d(), false).asRectangle2D();
	}
	
	public void shapeChanged()
	{
		super.shapeChanged();
		// Children are notified before the outline is rebuilt, so the new outline sees their
		// updated state.
		for(DraftShape shape : this)
			shape.shapeChanged();
		recalcOutLine();
	}

	
	Rectangle2d calculateVisibleExtents(Transform2d T, boolean on_layout)
	{
	   Rectangle2d extents = new Rectangle2d();
	   
	   // Unlike getExtents, reference points are ignored and leaf shapes whose layer is missing or
	   // hidden add nothing; nested groups are measured recursively under the same rule.
	   for(DraftShape shape : m_Shapes)
	   {
		   Rectangle2d r = null;
		   if(shape.isGroup())
			   r = ((ShapeGroup)shape).calculateVisibleExtents(T, on_layout);
		   else 
		   if(shape.getLayer() != null && shape.getLayer().isVisible())
			   r = shape.getExtents(T, on_layout); 
		   
		   if(r!=null)
			   extents = extents.union(r);
	   }
	   
	   return extents;
	}
	
	public Shape getOutline()
	{
		// Computed fresh on each call from the visible extents rather than taken from the cached
		// m_Outline.
		Rectangle2d extents = calculateVisibleExtents(new Transform2d(), false);
		return extents.asRectangle2D();
		
	}

	public boolean parse(String key, DraftDocumentReader parser) throws IOException
	{
		boolean ok = true;

		// The version number is read only to advance the parser; its value is discarded.
		if("vid".equals(key))
			parser.parseLong();
		else
		if("handles".equals(key))
		{
			m_ReferencePoints = parser.parsePoint2ds();
		}
		else
		if("elements".equals(key))
		{
			parser.expect('[');
			// Reads elements until the closing bracket, consuming a comma or the bracket after
			// each one; children are appended in file order.
			while(parser.curChar() != ']')
			{			
				DraftShape shape = (DraftShape)parser.parseElement(DraftShape.class);
				m_Shapes.add(shape, false);
				parser.expectCommaOr(']');
			}
			parser.expect(']');
		}
		else
			ok = false; 
		
		return ok;
	}

	public void write(DraftDocumentWriter writer) throws IOException
	{
		writer.object();

		writer.key("type").value("group");
		// The version is always written as 1.0 and is ignored again on read by parse.
		writer.key("vid").value(1.0);
		writer.key("handles").value(m_ReferencePoints);
		writer.key("elements"); writer.array();
		for(DraftShape shape : m_Shapes)
			shape.write(writer);
		writer.endArray();

		writer.endObject();
	}

	public void updateLUTs(DraftDocumentWriter context)
	{
		for(DraftShape shape : m_Shapes)
			shape.updateLUTs(context);
	}
	
}

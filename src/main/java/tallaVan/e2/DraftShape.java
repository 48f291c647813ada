/*
 * Abstract base for drawing shapes, holding each shape's layer, owning space, cached bounding box
 * and selection flag. Changes that must be undoable are bracketed by aboutToChange() and
 * hasChanged(), which forward to the space's Undoer only while the shape has a space. paint()
 * filters by layer, visitor, visibility and region of interest before delegating to the paint2
 * hook that subclasses override. Integrity and validation methods check that the layer belongs to
 * the space and repair or assert when it doesn't. Static helpers format angles, lengths and
 * positions using the document's coordinate system and display-format preference.
 */
package tallaVan.e2;

import com.tallavan.elements.Element;

import geomath.GeoMath;

import jApp.Document;
import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Rectangle2d;
import jApp.Selectable;
import jApp.Transform2d;
import jApp.UndoableInterface;
import jApp.Undoer;
import jApp.Unit;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.PropertiesPanel;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

/**
 * DraftShape is the base class of all shapes.
 * Some methods are marked 'final' or 'private'; subclasses
 * must not work around these.
 */

public abstract class DraftShape implements Element,UndoableInterface,Cloneable,Selectable,JSONSerializable
{
	static final long serialVersionUID = 1L; 
	
	/**
	 * paint() calls visit before its visibility and region checks; returning false skips painting
	 * this shape.
	 */
	public interface Visitor
	{
		/**
		if visit return 'true', the traversal continues down the 
		tree of shapes, if 'false' no traversal down the tree occurs (leaf node)
		*/
		public boolean visit(DraftShape shape);
	};
	 
	public int getDebugID() { return m_DebugID; }
	public boolean isGroup() { return false; }
	
	private boolean m_Selected;
	
	/**
	 * Each new instance takes the next counter value, starting at 1; clone() copies the field, so
	 * a clone shares its source's ID, and being transient it is not kept by Java serialization.
	 */
	private transient int m_DebugID = ++m_DebugIdCount;
	private static int m_DebugIdCount=0; // for debug only
	
    /**
     * Indents by tab spaces, then prints class name, space and layer name on one line.
     */
    public void debugDump(int tab)
    {
		for (int j=0;j<tab;j++) System.out.print(" ");
		System.out.print(getClass().getSimpleName() + " ");
		
		System.out.print("m_Space=" + m_Space + " ");
		System.out.print("m_Layer=" + (m_Layer!=null ? m_Layer.getName() : "null") + " ");
		System.out.println();    	
    }

	@Override
	public Iterable<Element> getElements() { return null; }

	/**
	 * A plain shape counts as one element.
	 */
	public long countElements() { return 1; }
	 
	/**
	 * Only reports NaN or infinity on standard output; nothing is thrown or corrected.
	 */
	protected void validate(double x)
	{
		if (Double.isNaN(x))
			System.out.println("NaN detected");
		if (Double.isInfinite(x))
			System.out.println("Inf detected");
	} 
	
	protected void validate(Point2d p)
	{
		validate(p.x);
		validate(p.y);
	}

	public void validateValues()
	{
		validate(m_MinX);
		validate(m_MinY);
		validate(m_MaxX);
		validate(m_MaxY);
	 }
	 
	@Override
	public boolean parse(String key, DraftDocumentReader parser) throws IOException {
 
		// No keys are recognised at this level, so every key is left to the caller.
		return false;
	}
	
	public void updateLUTs(DraftDocumentWriter writer) {}; 
 
	/**
	 * The layer switch is bracketed by aboutToChange and hasChanged so the undoer records the
	 * state before and after.
	 */
	public void moveToLayer(Layer layer)
	{
		this.aboutToChange();
		m_Layer = layer;
		this.hasChanged();
	}
	
	/**
	 * Unlike moveToLayer, this sends no undo notification.
	 */
	public void moveToSpace(ShapeSpace space) { m_Space = space; }
	
    public void changeLayer( Layer oldlayer, Layer newlayer )
    {	
    	// The shape moves only if it is on oldlayer, or oldlayer is null.
    	if (m_Layer==oldlayer || oldlayer==null) // null oldlayer moves the shape regardless of its current layer
    	{
        	aboutToChange();
    		m_Layer = newlayer;
            hasChanged();
    	}
    }
	
    public ShapeSpace getSpace() { return m_Space; }
    
	/**
	 * Axis-aligned bounding box read by intersectsExtents and getExtents; NaN in any of them makes
	 * getExtents call shapeChanged.
	 */
	protected double m_MinX, m_MinY, m_MaxX, m_MaxY;

	public LinkedList<GeoMath.Line> asLineSegments()  { return new LinkedList<GeoMath.Line>(); }  
	
	protected Layer m_Layer; 
	protected ShapeSpace m_Space;
	
	public void checkAndFixIntegrity(ShapeSpace space)
	{ 
		// The space is fixed first so the layer checks below run against the given space.
		if (m_Space != space)
		{
			System.out.println("Integrity (1) " + this + ".m_Space was " + m_Space + " fixed to " + space);
			m_Space = space;
		}
		
		// Groups carry no layer, so any layer on a group is cleared.
		if (this instanceof ShapeGroup) 
		{
			if (m_Layer!=null)
			{
				System.out.println("Integrity (2) " + this + ".m_Layer was " + m_Layer + " fixed to " + null);
				m_Layer = null;
			}
		}
		else
		{
		 
			if (!m_Space.contains(m_Layer))
			{
				// A layer missing from the space is added to it; a null layer is instead set to
				// the space's "lost & found" layer, which is created if the space lacks one.
				if (m_Layer != null)
				{
					m_Space.addLayer(m_Layer);
					System.out.println("Integrity (3) " + this + ".m_Layer was not in m_Space, fixed by inserting layer to space");
				}
				else
				{
					// need to place in some layer: find "lost & found" layer
					String laf = "lost & found";
					m_Layer = space.getLayer(laf);
					if (m_Layer==null)
						m_Layer = new Layer(laf,m_Space);
					System.out.println("Integrity (4) " + this + ".m_Layer was null, fixed to " + m_Layer);
				}
			 
			} 
		}
		
		if (Double.isNaN(m_MinX))
		{
			

		}
		
	}

	/**
	 * Asserts finite extents, a layer on every non-group shape, a space that contains that layer,
	 * and membership in the space's root group.
	 */
	public void validate(ShapeSpace space) 
	{
		Assert.VALIDATE(m_MinX);
		Assert.VALIDATE(m_MinY);
		Assert.VALIDATE(m_MaxX);
		Assert.VALIDATE(m_MaxY);
		
		if (!(this instanceof ShapeGroup))
			Assert.ASSERT(m_Layer != null);
		
		Assert.ASSERT(m_Space != null);
		
		if (m_Layer!=null && m_Space!=null) 
			Assert.ASSERT( m_Space.contains(m_Layer) );
		
		if (m_Space != null)
		{
			Assert.ASSERT( m_Space.getRootGroup() != null );
			Assert.ASSERT( m_Space.getRootGroup().contains( this ) );
			Assert.ASSERT( m_Space == space );
		}
	}
 
	
	public void fixSpaceRefs(ShapeSpace space)
	{
	   if (space != m_Space)
	   {
		 System.out.println("fixing space ref, was " + m_Space + " now " + space);
	     m_Space = space;
	   }
	}
	

	/**
	 * For name "p" and point (1,2) this prints <p x='1.0' y='2.0'/> followed by a newline.
	 */
	public void writeXMLoutput_Point2d(PrintWriter out, String tab, String name, Point2d p) 
	{
		out.print(tab + "<" + name);
		out.print(" x='" + p.x + "'");
		out.print(" y='" + p.y + "'");
		out.println("/>"); 
	}
	public void writeXMLoutput_double(PrintWriter out, String tab, String name, double value) 
	{
		out.print(tab + "<" + name);
		out.print(" value='" + value + "'");
		out.println("/>"); 
	}
	

	/**
	 * Writes only the layer attribute; the caller writes the element's name and closing.
	 */
	public void writeXMLoutput(PrintWriter out, String tab)
	{
		 
		if (m_Layer != null)
			out.print(" layer='" + m_Layer.getName() + "'");
	}
	
	/**
	 * The ID line appears only when the ID is non-zero and the layer line only when verbose and a
	 * layer is set, e.g. "7\nShape \n" for a base shape.
	 */
	public String getInfo(DraftDocument document,  boolean verbose)
	{
 		String layer = "";
		if (m_Layer !=null && verbose==true) layer = "Layer " + m_Layer.getName() + "\n";
		return (m_DebugID==0 ? "" : m_DebugID + "\n" ) + "Shape " + getName() + "\n" + layer;
	}
	
	/**
	 * Formats angle x which is in radians into a globally formated string
	 */
	protected static String formatAngle(DraftDocument document, double x)
	{
		// Input is in radians; it is converted to degrees, formatted with the preference pattern,
		// and the degree unit name is appended.
		Unit unit = Unit.DEG;
		double l = unit.convertTo(x);
		String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
		DecimalFormat format = new DecimalFormat(formatString);
		return (format.format(l)) + Unit.DEG.getName();
	}
	
	protected static String formatLength(DraftDocument document,double x) 
	{
		CoordinateSystem ucs = document.getCoordinateSystem();
		Unit unit = ucs.getWorldUnit();
		// The length is divided by the coordinate system scale before unit conversion, e.g. 200 at
		// scale 2 becomes 100 before convertTo; no unit name is appended.
		double l = unit.convertTo(x / ucs.getScale() );
		String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
		DecimalFormat format = new DecimalFormat(formatString);
		return format.format(l);
	}
 
	 static String getUnitName(DraftDocument document)
	{
		CoordinateSystem ucs = document.getCoordinateSystem();
		Unit unit = ucs.getWorldUnit();
		return unit.getName();
	}	 
	 
	
	 public static String formatPosition(DraftDocument document, Point2d x)
	{
		CoordinateSystem ucs = document.getCoordinateSystem();
		Unit unit = ucs.getWorldUnit();
		 // The point is formatted as returned by toUCS, x and y separated by four spaces.
		 x = ucs.toUCS(x);
		
		String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
		DecimalFormat format = new DecimalFormat(formatString);
		return format.format(x.x) + "    " + format.format(x.y);
	}
	
	final public Undoer getUndoer() { return m_Space != null ? m_Space.getUndoer() : null; } 
	
 	/**
 	 * With a null layer, the new space is asked for the layer corresponding to the current
 	 * m_Layer; either way beInLayer then makes that layer visible.
 	 */
 	public void beInSpace(ShapeSpace space,  Layer layer)
 	{
 		m_Space = space;
  		beInLayer( layer != null ? layer : m_Space.getLayer(this.m_Layer) );
 	}
 	

	    /**
	     * Determines the visibility of a drawing object. This is done by looking only at its own Layer
	     * attribute, ignoring the layer attributes of any parent groups.
	     * @return true if the object is visible, else false
	     */

		final public  boolean isVisible()
	{
		if (m_Layer!=null && !m_Layer.m_Visible) return false;
		return true;
	}

	public Layer getLayer() { return m_Layer; }
 	
	public void beInSpace(ShapeSpace space) { m_Space = space; }
	
    /**
     * Assigning a hidden layer makes it visible; no undo notification is sent.
     */
    public void beInLayer(Layer _layer) 
    {
      m_Layer = _layer;
      // make sure the shape's layer is shown
      if (m_Layer!=null && !m_Layer.isVisible()) { 
    	  m_Layer.setVisible(true);
      }
    }
	     
	     
    /**
     * Unlike beInLayer, this leaves layer visibility alone.
     */
    public void setLayer(Layer _layer) { m_Layer = _layer;}  
    
    @Override
	public void stateRestored() { shapeChanged(); }

    /**
     * The argument is not used; the undoer is always given this shape.
     */
    public void aboutToChange(Object object)
    {
    	if (m_Space==null) return; // shapes not in a space have no undoer
    	 
        Undoer undoer = m_Space.getUndoer();
  
         if (undoer!=null) undoer.aboutToChange(this);
     }

    public void aboutToChange() { aboutToChange(this); }
    
    public void hasChanged(Object object)
    {  
    	if (m_Space==null) return; // shapes not in a space have no undoer
    	
        Undoer undoer = m_Space.getUndoer();
  
        if (undoer!=null) undoer.hasChanged(this);
  	}
    
    public void hasChanged() { hasChanged(this); }

	public void popuplateRightClickMenu(DraftDocument document, JPopupMenu menu, Hashtable menuitems)
	{
	 
	}
	
	public boolean canExplode() { return false; }
	public void explode(DraftDocument d)
	{
		
	}

	// If the parm rect is not null, which means a zoomed in view, determine 
	// if this object is in the rect, which also means it will need to be drawn...
	public boolean intersectsExtents(Rectangle2d r)
	{ 
		// The minimum bound is inclusive and the maximum exclusive: a shape spanning x 0..10
		// misses a rect with x1 = 10 but hits one with x2 = 0. A null rect means no zoom, so
		// everything intersects.
		if (r != null)
		{
			if (m_MinX <= r.x2 && r.x1 < m_MaxX &&
					     m_MinY <= r.y2 && r.y1 < m_MaxY)
						 return true; // is in ROI
			else
				return false; // is not in ROI  		 
		}
		return true; 
	}

	public boolean intersectsExtents(DraftShape shape)
	{
		// Boxes that only touch on an edge count as intersecting.
		if (m_MaxX<shape.m_MinX) return false;  
		if (shape.m_MaxX<m_MinX) return false; 
		if (m_MaxY<shape.m_MinY) return false; 
		if (shape.m_MaxY<m_MinY) return false;			
		return true;
	}

	
	public void shapeChanged()
	{
		if (m_Space!=null)
			m_Space.shapeChanged(this);
	}
	
	public final boolean isSelected() { 
		return m_Selected; }	

	/**
	 * Selection is not recorded by the undoer.
	 */
	public final void select(boolean select)
 	{
 		m_Selected = select;
 	}

	/**
	 * Reads x then y, the order writePoint2D writes them.
	 */
	public static Point2d readPoint2D(ObjectInput in) throws IOException, ClassNotFoundException
	{
		return new Point2d (in.readDouble(), in.readDouble());
	}

	public void writePoint2D(ObjectOutput out, Point2d p) throws IOException
	  {
		out.writeDouble(p.x);
		out.writeDouble(p.y);
	  }
	
	public void paint(Graphics2D g2, RenderContext hints, Visitor visitor) 
	{	 
		// When both the hints and the shape name a layer, only shapes on that layer are painted.
		if (m_Layer!=hints.m_Layer && m_Layer!=null && hints.m_Layer!=null)
			return;
		
		if (visitor!=null && visitor.visit(this)==false)
			return;
	
		// Hidden layers and shapes outside the region of interest stop here, after the visitor has
		// already seen them.
		if ((m_Layer != null && m_Layer.m_Visible==false) || intersectsExtents(hints.m_RegionOfInterest) == false)
			return;
	 		 
		paint2(g2, hints);
	}
	
	 
	protected void paint2(Graphics2D g2, RenderContext hints) { }
	 
 
	public abstract void transform(Transform2d t, TransformMode mode, boolean permanent, boolean drawOnScreen);
	
	protected final Color getHiliteColor() {		 
		// A single shared instance; getSelectColor builds a new Color on each call.
		return purple; 
	}	
	
	private static Color purple = new Color(255,0,255);
	
	
	protected final Color getSelectColor() {		 
		return new Color(0,0,255); 
	}	

	public void setHandles(Point2d[] handles, int pick) { }
	public Point2d[] getHandles(CoordinateSystem coordsys) { return new Point2d[0]; }
	
	public abstract Point2d snapToPoint(SnapMode snapmode, Point2d snapPos, CoordinateSystem coordsys, boolean snap1isvector, ColoredImage[] images);
	
	public Object clone()
	{
		try {
			// The copy is shallow, so layer, extents, selection and debug ID are copied; clearing
			// m_Space leaves the clone with no undoer until it is placed in a space.
			DraftShape obj = (DraftShape)super.clone();
			obj.m_Space = null;
			return obj;
		} catch (CloneNotSupportedException e) { return null; }
	}

	/**
	 * Retrieves the extents of the shape, transformed by the parm.
	 * @param tform transform parameter
	 * @param drawOnScreen boolean
	 * @return extents rect
	 */
	public Rectangle2d getExtents(Transform2d tform, boolean drawOnScreen)
	{ 
		// NaN extents get one repair attempt through shapeChanged; if that fails the NaN flows
		// into the result.
		if (Double.isNaN(m_MinX) || Double.isNaN(m_MinY) || Double.isNaN(m_MaxX) || Double.isNaN(m_MaxY) )
		{
			System.out.println("NaN detected in DraftShape.getExtents()");
			shapeChanged();
			if (Double.isNaN(m_MinX) || Double.isNaN(m_MinY) || Double.isNaN(m_MaxX) || Double.isNaN(m_MaxY) )
				System.out.println("...could not fix it");
			
		}
		
		Point2d minMin = tform.transform( new Point2d( m_MinX, m_MinY) );
		Point2d minMax = tform.transform( new Point2d( m_MinX, m_MaxY) ); 
		Point2d maxMax = tform.transform( new Point2d( m_MaxX, m_MaxY) );
		Point2d maxMin = tform.transform( new Point2d( m_MaxX,  m_MinY) );
 
		// All four corners are transformed, so a rotated box is still bounded: box x 0..2, y 0..1
		// rotated by (x,y)->(-y,x) gives x -1..0, y 0..2.
		double minx = Math.min( Math.min(minMin.x,minMax.x), Math.min(maxMax.x, maxMin.x) );
		double miny = Math.min( Math.min(minMin.y,minMax.y), Math.min(maxMax.y, maxMin.y) );
		double maxx = Math.max( Math.max(minMin.x,minMax.x), Math.max(maxMax.x, maxMin.x) );
		double maxy = Math.max( Math.max(minMin.y,minMax.y), Math.max(maxMax.y, maxMin.y) );
 
		return  new Rectangle2d( minx, miny, maxx, maxy );
	}

	public String getName() { return ""; }

	public void doubleClick(DraftDocument d, MouseEvent e) { }

	/**
	 * A shape is locked only through its layer's lock.
	 */
	public boolean isLocked() { 
		   if (m_Layer != null && m_Layer.isLocked()) 
			   return true;	   
		   return false; 
	       }

	@Override
	public Shape getOutline() { return null;  }

	@Override
	public void paint(Graphics2D g2) {
		 // Bypasses the layer, visitor, visibility and region checks of the other paint method.
		 paint2(g2, RenderContext.AS_NORMAL); 
	} 
	

	@Override
	public void addItemsToRightClick(Document document, JPopupMenu popupMenu) { }
	public void clearAllCaches() { }
	
	public void write(DraftDocumentWriter context, ProgressDialog progress) throws IOException {
		// Default only reports that the subclass has no writer; nothing is written.
		System.err.println("NOT IMPLEMENT write(WriteContext context) for " + getClass().getName());	 
	}
	public void initPropertyEditor(DraftDocument document, PropertiesPanel propertiesPanel) {
		
		
	}
	
    public void removePropertyEditors()
    {
    	// Needs a non-null space; a shape outside any space will fail here.
    	m_Space.removeAllShapeObservers(this);
    } 
}

/*
 * Models a circle as a world-coordinate center and radius. set and setHandles make their edits
 * between aboutToChange and hasChanged, calling shapeChanged after the new values are in place;
 * transform does the same unless quick. getHandles and snapToPoint convert the center into the
 * given user coordinate system and divide the radius by its scale. getHandles maps its points back
 * to world coordinates, while snap candidates stay in user coordinates. write and parse persist
 * the circle as a JSON object, and initPropertyEditor exposes X, Y and R fields that edit through
 * set.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.PropertiesPanel;
import tallaVan.commands.SnapCommand;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

/**
* The CircleShape

* The following handles are provided: 
* <OL>
* <LI>  Center
* <LI>  east
* <LI>  west
* <LI>  north
* <LI>  south
* </OL>
*/
public final class CircleShape extends PrimitiveShape implements AreaBoundaryInterface
{	
	static final long serialVersionUID=1;
	
	private Point2d	m_Center=new Point2d();
	/**
	 * In world units. getHandles and snapToPoint divide it by the coordinate system's scale to get
	 * the user-space radius.
	 */
	private double	m_Radius;
	
	// Clones
	public Object clone() 
	{
		CircleShape c=(CircleShape)super.clone();
		// Gives the clone its own center point, so moving one circle's center cannot move the
		// other through a shared Point2d.
		c.m_Center=new Point2d(m_Center);
		return c;
	}

	public CircleShape()
	{	
	}
	
	@Override
    public void validateValues()
	{
		super.validateValues();
		validate(m_Center);
		validate(m_Radius);
	}

	public CircleShape(CircleShape c)
	{
		this(c.m_LineStyle,c.m_Center,c.m_Radius);
	}

	public CircleShape(LineStyle lineStyle,Point2d center,Point2d radiuspoint)
	{
		super(lineStyle);
		m_Center=new Point2d(center);
		// The radius is the distance from center to the rim point. For example, center (0,0) and
		// point (3,4) give 5.
		m_Radius=center.distance(radiuspoint);
		shapeChanged();
	}

    @Override
    public void validate(ShapeSpace space)
    {
        super.validate(space);

        Assert.VALIDATE(m_Center);
        Assert.VALIDATE(m_Radius);

        Assert.ASSERT(m_Radius>=0);
    }

    @Override
	public String getInfo(final DraftDocument document,boolean verbose)
	{
		if (verbose)
        {
            return  super.getInfo(document,verbose) +
                    "Center  "+formatPosition(document, m_Center)+"\n"+
                    "Radius  "+formatLength(document,m_Radius)+"\n"+
                    "Diameter  "+formatLength(document,2*m_Radius)+"\n";
        }

        // The non-verbose form is one line: "R", the formatted radius and the unit name.
        return "R "+formatLength(document,m_Radius)+" "+getUnitName(document);
	}

	public Point2d getCenter()					{ return m_Center; 			}
	public double  getRadius()					{ return m_Radius; 			}
	public GeoMath.Circle asGeoMathCircle()		{ return new GeoMath.Circle(m_Center.x,m_Center.y,m_Radius); 	}
	
	public CircleShape(LineStyle pen)
	{
        super(pen);
		shapeChanged();
	}
	
	public CircleShape(LineStyle pen,Point2d p,double r)
	{
        super(pen);
        m_Center=p;
		m_Radius=r;
		shapeChanged();
	}

	public void set(Point2d p,double r)
	{
		aboutToChange();
		m_Center=p;
		m_Radius=r;
		shapeChanged();
		hasChanged();
	}
	
	public void set(Point2d p,Point2d rp)
	{
		set(p,p.distance(rp));
	}
	
	public Point2d[] getHandles(CoordinateSystem coordystem)
	{
		Point2d[] t=new Point2d[5];
		t[0]=m_Center;
		
		Point2d p=coordystem.toUCS(m_Center);
		// With scale 0.5, a world radius of 10 becomes 20 in user space.
		double r=m_Radius/coordystem.getScale();
		
		// Ring handles are offset along the user axes, then mapped back to world coordinates, so
		// they follow a rotated coordinate system.
		t[1]=coordystem.toWCS(new Point2d(p.x+r,p.y));
		t[2]=coordystem.toWCS(new Point2d(p.x-r,p.y));
		t[3]=coordystem.toWCS(new Point2d(p.x,p.y-r));
		t[4]=coordystem.toWCS(new Point2d(p.x,p.y+r));
		return t;
	}

	/**
	* Snap to specified point of the shape , given the shape point, see snap.
	* @param mode		The snap mode we want
	* @param snapAt		World Coordinates position of the snap hit.
	* @param cs			The Coordinate system providing UCS transform.
	* @param icns		Return snap indicator icon.
	* @return 			The snapped point; unsupported modes throw a RuntimeException.
	*/
	public Point2d snapToPoint(SnapMode mode,Point2d snapAt,CoordinateSystem cs,boolean selected, ColoredImage[] icns)
	{
		Point2d result=null;
		Point2d[] t;
		Point2d cp=cs.toUCS(m_Center);
		double r=m_Radius/cs.getScale();
		switch (mode)
		{
			case SNAP_TO_CENTER		:
				t=new Point2d[1];
				t[0]=cp;
				icns[0]=SnapCommand.m_SnapIconC;
				break;

			case SNAP_TO_END	:
			{
				Point2d[] handles=getHandles(cs);
				// Holds four quadrant points plus the five handles converted back to user space.
				// The handles repeat the center and quadrant points.
				t=new Point2d[4+((handles!=null) ? handles.length:0)];
				// Snap to ends
				t[0]=cp.add(new Point2d(r,0));
				t[1]=cp.add(new Point2d(0,r));
				t[2]=cp.add(new Point2d(-r,0));
				t[3]=cp.add(new Point2d(0,-r));
				if (handles!=null)
				{
					for (int i=0;i<handles.length;i++)
					{
						t[4+i]=cs.toUCS(handles[i]);
					}
				}
				icns[0]=SnapCommand.m_SnapIconQ;
				break;
			}
			// Only SNAP_TO_CENTER and SNAP_TO_END are handled here.
			default : throw new RuntimeException("UNIMPLEMENTED SnapMode");
		}
		result=GeoMath.findNearest(snapAt, t);
		return result;
	}

	public void setHandles(Point2d[] handles,int handle)
	{
		aboutToChange();
		
		m_Center=handles[0];
		
		// Radius by ring handle ?
		int i=1;
		// Handle 0 means the center moved, so the radius is taken from ring handle 1. Otherwise
		// the dragged ring handle sets it; for example, center (0,0) and handle 3 at (0,-4) give
		// radius 4.
		if (handle>0) i=handle;
		
		m_Radius=handles[0].distance(handles[i]);
		shapeChanged();
		hasChanged();
	}
	
	/**
	* Returns the Shape of this Element.
	* This can be used to paint the shape on the device
	* using device calls.
	*/
	public Shape getShape()
	{
		double doublerad=2*m_Radius;
		// The box starts at center minus radius and is 2r wide and high. For example, center (5,5)
		// and r 2 give (3,3,4,4).
		return new Ellipse2D.Double(m_Center.x-m_Radius,m_Center.y-m_Radius,doublerad,doublerad);
	}

	/**
	* Create a shape for cache use.
	*/
    @Override
	protected void cacheIt()
    {
        m_ShapeCache=m_LineStyle.createStrokedShape(getShape());
    }

	/*
	* Returns the name ("Line",...) of the Element
	*/
    @Override
	public String getName()
	{
		return "Circle";
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	//	Support for geometric construction
	/////////////////////////////////////////////////////////////////////////////////////
	
	/**
	* If the path is closed we need some more handling
	*/
    @Override
	public boolean isClosedPath()
	{
		return true;
	}
	
	/**
	* Advance pathpoint index.
	*/
    @Override
	public Point2d getPathEnd(int index)
	{
		// A circle has no path end, so any index yields null.
		return null;
	}

    @Override
	public void addPath(GeneralPath gp,int left)
	{
		// Passing false starts a new subpath instead of joining the circle to the previous
		// segment.
		gp.append(getShape(),false);
	}
	
	/**
	* This is used by the directio leads.
	* Its a point on the shape.
	*/
	public Point2d getCenter(Point2d hint)
	{
		return m_Center;
	}

    @Override
	public void transform(Transform2d tm, TransformMode mode, boolean transformSubgroups, boolean quick)
	{
		// In quick mode aboutToChange and hasChanged are skipped, but shapeChanged still runs.
		if (!quick) aboutToChange();
		
		// Computed before the center is replaced, since it needs the old center. A uniform scale
		// by 2 doubles the radius; with unequal x and y scales only the y direction counts.
		Point2d rp=tm.transform(m_Center.add(new Point2d(0,m_Radius)));
		
		m_Center=tm.transform(m_Center);
		
		// Scale ?
		if (mode!=TransformMode.POSITION_ONLY) m_Radius=rp.substract(m_Center).length();
		
		shapeChanged();
		
		if (!quick) hasChanged();
	}

    @Override
    public void write(DraftDocumentWriter writer) throws IOException
    {
        writer.object();
        writer.key("type").value("circle");

            writer.key("vid").value(1.0);

            writer.key("layer").value(m_Layer);
            writer.key("linestyle").value(m_LineStyle);
            writer.key("center").value(m_Center);
            writer.key("radius").value(m_Radius);	
            // The center is written again under "handle", and parse reads and discards it.
            writer.key("handle").value(m_Center);

        writer.endObject();
    }
	
    @Override
    public boolean parse(String key,DraftDocumentReader parser) throws IOException
    {
        // Keys the base class recognizes are handled there first. A false result reports the key
        // as unknown here as well.
        if (super.parse(key, parser)) return true;

        boolean ok=true;
        if ("vid".equals(key))
        {
            parser.parseLong();
        }
        else if ("layer".equals(key))
        {
            m_Layer=parser.parseLayerRef();
        }
        else if ("linestyle".equals(key))
        {
            m_LineStyle=parser.parseLineStyleRef();
        }
        else if ("center".equals(key))
        {
            m_Center=parser.parsePoint2d();
        }
        else if ("radius".equals(key))
        {
            m_Radius=parser.parseDouble();
        }
        else if ("handle".equals(key))
        {
            parser.parsePoint2d();
        }
        else ok=false;
        
        return ok;
    }
    ////////////////////////////////////////////////////////////////////////////////////
	// Pane Iinteraction
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void initPropertyEditor(final DraftDocument document, final PropertiesPanel propertiesPanel)
    {
        propertiesPanel.addLabel("Circle");
		ShapeProperty.Accessor xAccessor=new ShapeProperty.Accessor()
		{
			@Override public Object getValue()
				{ return m_Center;}
			@Override
            public void setValue(Object value)
				{	set((Point2d)value,m_Radius);}
		};
		propertiesPanel.addEntryField("X",xAccessor,ShapeProperty.PropertyType.X);
		propertiesPanel.addEntryField("Y",xAccessor,ShapeProperty.PropertyType.Y);
		ShapeProperty.Accessor rAccessor=new ShapeProperty.Accessor()
		{
			@Override public Object getValue()
				{ return m_Radius;}
			@Override
            public void setValue(Object value)
				{	set(m_Center,((Number)value).doubleValue());}
		};
		propertiesPanel.addEntryField("R",rAccessor,ShapeProperty.PropertyType.L);
	}
}

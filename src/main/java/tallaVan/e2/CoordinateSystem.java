package tallaVan.e2;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.ColoredImage;
import tallaVan.DraftView;
import tallaVan.icons.Icons;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
* A Coordinate System. A coordinate system is defined by <br>
* <ul>
* <li> Paper dimension and Unit as w.r.t. the World
* <li> An origin point and a rotation relative to the world coordinate system
* </ul>
* <p>The coordinate system is <i>right handed</i> as default.
* Means increasing y values are up the screen, and increasing x values to the right.
* Note that increasing z values are <i>out of the screen</i> s.t. Rotation is
* counterclockwise as in math.
* <p> However the coordinates systems can be set to <i>left handed</i> kind where
* the y axis points down the screen
* <p> Input of angels is done CCW if the CS is right handed and CW otherwise
* <br> Output of angels is done CCW if the CS is left handed and CW otherwise
*/

public final class CoordinateSystem implements com.tallavan.elements.CoordinateSystem, Cloneable, JSONSerializable
{
	static final long serialVersionUID=1L;

	// Handedness
	public final static int RIGHT_HANDED=0;	// y axis up screen
	public final static int LEFT_HANDED =1;	// y axis down screen

	private	Point2d	m_Origin=new Point2d();
	private	double    m_Rotation;
	public  int		m_Kind=RIGHT_HANDED;
    private String  m_Name="Paper CS";

	// Paper base, its a worlddimension and defines the Paper size
	private Unit	m_PaperUnit   =Unit.MM;
	private double	m_PaperDim    =1;

	// WorldDimension
	private Unit	m_WorldUnit   =Unit.MM;
	private double	M_WorldDim    =1;

	/**
	 * Lazily built from the fields below. Every setter that affects origin, rotation, handedness
	 * or scale must call clearCache, or stale transforms are used.
	 */
	private transient Transform2d	toWCSMat;	// Cache coordinate transforms
	private transient Transform2d toUCSMat;

    @Override
	public String toString()
	{
		return m_Name;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// the Display Icons show the origin and orientation
	////////////////////////////////////////////////////////////////////////////////////////////////
	private static ColoredImage
			Licon=new ColoredImage(Icons.class.getResourceAsStream("originl.gif")),// left handed icon
			Ricon=new ColoredImage(Icons.class.getResourceAsStream("originr.gif"));// right handed icon


	// Ensure proper numbers after deserialization to cope with old objects which may have a problem
	// with deserialization of the Unit class.
	private void readObject(ObjectInputStream s) throws IOException
	{
		try 
		{
			s.defaultReadObject();
			// Replace missing units and zero dimensions after deserialization. A zero world
			// dimension would make getScale divide by zero.
			if (m_PaperUnit		==null)
            {
                m_PaperUnit	  =Unit.MM;
            }
			if (m_PaperDim		==0)
            {
                m_PaperDim	  =1;
            }
			if (m_WorldUnit		==null)
            {
                m_WorldUnit	  =Unit.MM;
            }
			if (M_WorldDim		==0)
            {
                M_WorldDim	  =1;
            }
		}
		catch (ClassNotFoundException e)
		{   // Obviousely can never happen
			System.out.println(e);
		}
	}

	public int	getHandedness()			{return m_Kind;			}
	public boolean isRightHanded()
	{	if (m_Kind==RIGHT_HANDED) return true;   return false; }

	public void setHandedness (int kind)
	{
		m_Kind=kind;
		clearCache();
	}

	public double getPaperDim()			{	return m_PaperDim;			}

	public String getName()				{return m_Name;}
	public void	  setName(String name)	{m_Name=name;}

	public Unit getPaperUnit()			{	return m_PaperUnit;			}
	public double getWorldDim()			{	return M_WorldDim;			}

	public Unit getWorldUnit()			{	return m_WorldUnit;			}

	public void setPaperDim(double dim)
	{	m_PaperDim=dim; clearCache();			}

	public void setPaperUnit(Unit unit)
	{	m_PaperUnit=unit; clearCache();			}

	public void setWorldDim(double dim)
	{	M_WorldDim=dim; clearCache();			}

	public void setWorldUnit(Unit unit)
	{	m_WorldUnit=unit; clearCache();			}

	private  void  clearCache()					{	toWCSMat=null;toUCSMat=null;}

	public void setRotation(double rotation) {m_Rotation=rotation;	clearCache();	}

	public void setOrigin(Point2d origin)	{m_Origin=new Point2d(origin);		clearCache();}

	public double getScale()
	{
		// Ratio of paper length to world length. Example: paper 1 MM and world 100 MM give 0.01.
		return m_PaperUnit.convertFrom(m_PaperDim)/m_WorldUnit.convertFrom(M_WorldDim);
	}

	public double getRotation()				{ return m_Rotation;	}	// Rotation of the CS represented by this
	public Point2d getOrigin()		 	        { return new Point2d(m_Origin);	}

	private void updateCache()
	{
		if (toWCSMat==null)
		{
			// A UCS point is scaled, then rotated by -m_Rotation, then moved to the origin. When
			// right handed, the negative y scale flips y.
			Transform2d m=(Transform2d)Transform2d.getTranslateInstance(m_Origin.x,m_Origin.y);
			m.rotate(-m_Rotation );
			m.scale  (getScaleX(),getScaleY());
			toWCSMat=m;
		}
		if (toUCSMat==null)
        {
            // The inverse is derived from toWCSMat, so that matrix must be built first. It is only
            // invertible when the scale is nonzero.
            toUCSMat=toWCSMat.getInverse();
        }
	}

	public Point2d toWCS(Point2d p)
	{
		updateCache();
		return toWCSMat.transform(p,null);
	}
	public double getScaleX()
	{return getScale();									}
	public double getScaleY()
	{return isRightHanded() ? -getScale() : getScale();	}

	/**
	 * These per-axis conversions scale only. They ignore origin and rotation, so they suit lengths
	 * and offsets, not positions.
	 */
	public double toWCSx (double x)	{ return  x*getScaleX();			}

	public double toUCSx (double x)	{ return  x/getScaleX();			}
	public double toWCSy (double y)	{ return  y*getScaleY();			}
	public double toUCSy (double y)	{ return  y/getScaleY();			}

	public double toUCSa (double a)	{
		// Right handed: the angle is negated. Example: rotation 0.5 and a=1 give -1.5, and
		// toWCSa(-1.5) gives back 1.
		if (isRightHanded()) return -a-m_Rotation;
                else return a-m_Rotation;
	}

	/**
	 * For angle differences the rotation offset cancels, so only the sign follows handedness.
	 */
	public double toUCSdA (double a)	{
		if (isRightHanded()) return -a;
                else return a;
	}

	public double toWCSa (double a)	{
		if (isRightHanded()) return -(a+m_Rotation);
                else return a+m_Rotation;
	}

	public double toWCSdA (double a)	{
		if (isRightHanded()) return -a;
                else return a;
	}

	public double toUCSScale (double v)	{ return v*getScale();				}
	public double toWCSScale (double v)	{ return v/getScale();				}
	public Point2d toUCS(Point2d p)
	{
		updateCache();
		return toUCSMat.transform(p,null);
	}

	/**
	 * These return the cached instances themselves, not copies.
	 */
	public Transform2d getToUCSTransform()	{updateCache(); return toUCSMat;}
	public Transform2d getToWCSTransform()	{updateCache(); return toWCSMat;}

    @Override
	public Object clone()
    {
        try
        {
            // Shallow copy: the origin point, units and cached transforms are shared with the
            // original until a setter replaces them.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    // Utility to show the coordinate system symbols on graphics 2d.

	static Font font=new Font("SansSerif",Font.PLAIN,9);
	public static void paintOriginIcon
    (
        Graphics2D pg,
        DraftView view,
        String name,
        Point2d p,
        double a,
        boolean leftHanded
    )
	{
		Point lp=view.worldToView(p);
		// The graphics transform is reset to device space and not restored, so callers must set
		// their own transform again after this call.
		pg.setTransform(new AffineTransform());
		ColoredImage icon=(leftHanded ? Licon : Ricon);
		AffineTransform tm=new AffineTransform();
		tm.translate(lp.getX(),lp.getY());
		tm.rotate(-a+view.getRotation());
		tm.scale(0.5,0.5);
		// The icon is rotated with the view, drawn at half size and centered on the point.
		tm.translate(-icon.getImage().getWidth()/2,-icon.getImage().getHeight()/2);
		pg.drawImage(icon.getImage(),tm,null);
		if (name!=null)
		{
			pg.setFont(font);
			pg.setColor(Color.GRAY);
			// The label sits 20 device pixels left of and below the origin.
			pg.drawString(name,lp.x-20.0f,lp.y+20.0f);
		}
	}

    public CoordinateSystem()
	{

	}

	public CoordinateSystem
        (
            Point2d	origin,
            double  rotation,
            int     kind,
            String  name,
            Unit    paperUnit,  Double  paperDim,
            Unit    worldUnit,  double  worldDim
        )
	{
        // The origin is stored without copying, unlike in setOrigin.
        m_Origin	=origin;
		m_Rotation  =rotation;
		m_Kind		=kind;
        m_Name      =name;
		m_PaperUnit	=paperUnit  ;
		// Auto-unboxing: a null paperDim throws NullPointerException.
		m_PaperDim	=paperDim	;
		m_WorldUnit	=worldUnit  ;
		M_WorldDim  =worldDim   ;
	}

    @Override
    public void write(DraftDocumentWriter writer) throws IOException
    {
        writer.object();
            writer.key("type").value("coordinatesystem");
            writer.key("vid").value(1.0);
            writer.key("name").value(m_Name);
            writer.key("kind").value(m_Kind);
            writer.key("origin").value(m_Origin);
            writer.key("rotation").value(m_Rotation);

            // Units are stored by name and restored with Unit.getUnit in parse.
            writer.key("paperunit").value(m_PaperUnit.getName());
            writer.key("paperdim").value(m_PaperDim);
            writer.key("worldunit").value(m_WorldUnit.getName());
            writer.key("worlddim").value(M_WorldDim);
        writer.endObject();
    }

    @Override
    public boolean parse(String key,DraftDocumentReader p) throws IOException
    {
        boolean ok=true;

        if ("vid".equals(key))
        {
            p.parseLong();
        }
        else if ("name".equals(key))
        {
            m_Name=p.parseString();
        }
        else if ("kind".equals(key))
        {
            m_Kind=p.parseInt();
        }
        else if ("origin".equals(key))
        {
            m_Origin=p.parsePoint2d();
        }
        else if ("rotation".equals(key))
        {
            m_Rotation=p.parseDouble();
        }
        else if ("paperunit".equals(key))
        {
            m_PaperUnit=Unit.getUnit(p.parseString());
        }
        else if ("paperdim".equals(key))
        {
            m_PaperDim=p.parseDouble();
        }
        else if ("worldunit".equals(key))
        {
            m_WorldUnit=Unit.getUnit(p.parseString());
        }
        else if ("worlddim".equals(key))
        {
            M_WorldDim=p.parseDouble();
        }
        else ok=false;

        return ok;
    }
}

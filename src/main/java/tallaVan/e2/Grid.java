/*
 * Holds one drawing grid: origin, rotation, spacing and tick count, plus color, visibility and a
 * name. getGridTransform maps grid coordinates to user coordinates, and both paint and snap go
 * through it. paint draws one-pixel dots every m_Ticks spacings across the visible view, while
 * snap rounds a point to the nearest single spacing in the grid frame. The fields are public and
 * are written and parsed as a JSON object.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.DraftView;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public final class Grid implements Cloneable, JSONSerializable {
  static final long serialVersionUID = 1L;
	
  /**
   * Values stored in m_Kind.
   */
  public static final int NORMAL  = 0;
  public static final int ISO_LEFT  = 1;
  public static final int ISO_RIGHT = 2;
  public static final int ISO_TOP   = 3;

  public String m_Name = "New Grid";
  public Color  m_Color = Color.red;
  public Point2d m_Origin = new Point2d(0,0);
  public double m_Rotation = 0.0;
  public double m_Spacing = 2.0;
  /**
   * Number of spacings between painted dots; snap uses every spacing regardless.
   */
  public int    m_Ticks = 5;
  public int    m_Kind = NORMAL;
  public boolean m_Visible = true;

  public void setOrigin(Point2d origin, double angle){
    m_Origin = origin;
    m_Rotation = angle;
  }
  
  public Grid()
  {}

  public void setName(String name){ m_Name = name; }
  
  public Color getColor() { return m_Color; }
  
  public String toString()
  {
    return m_Name;
  }

  public Grid(String name, int kind, Point2d origin, double rotation, double spacing, int ticks, Color color)
  {
    this(name, kind, origin, rotation, spacing, ticks, color, true);
  }

  public Grid(String name, int kind, Point2d origin, double rotation, double spacing, int ticks, Color color, boolean visible)
  {
    m_Name = name;
    m_Color = color;

    m_Origin = origin;
    m_Rotation = rotation;

    m_Spacing = spacing;
    m_Ticks = ticks;

    m_Kind = kind;
    
    m_Visible = visible;
  }

  /**
   * Object.clone copies fields shallowly, so the clone shares the same m_Origin and m_Color
   * objects.
   */
  public Object clone(){
    try{
      return super.clone();
    }catch(CloneNotSupportedException E){
      return null;
    }
  }

  private Transform2d getGridTransform()
  {
    // Rotates about the grid's own zero first, then translates to m_Origin, turning grid
    // coordinates into user coordinates.
    Transform2d tm = TransformFactory.getRotateInstance(m_Rotation);
    tm.preConcatenate( TransformFactory.getTranslateInstance(m_Origin.x, m_Origin.y) );
    return tm;
  }

  public void paint(final Graphics2D g2, final DraftView view, final double scale)
  {
    if(!m_Visible) return;
    
    final Transform2d tm = getGridTransform();
    final AffineTransform itm = GeoMath.invert(tm);
    // The view rectangle is carried from pixels through the inverse view transform, then through
    // the inverse grid transform, giving gr, the visible extents in grid coordinates.
    final AffineTransform ivm = view.getInverseViewTransform2();
    
    final Dimension vs = view.getSize();
    final Rectangle2D vr = new Rectangle2D.Double(0, 0, vs.width, vs.height);
    final Rectangle2D ur = GeoMath.getExtents(vr, ivm);
    final Rectangle2D gr = GeoMath.getExtents(ur, itm);

    // Dots are one tick interval apart; spacing 2 with 5 ticks at scale 1 gives 10 units. A zero
    // or NaN interval stops painting before the divisions below.
    final double delta = m_Spacing * m_Ticks * scale;
    if(delta == 0.0 || Double.isNaN(delta)) return;

    // Bounds snap outward to multiples of delta, so dots keep fixed grid positions while panning.
    // With delta 2, minX -7.3 gives left -8 and maxX 5.1 gives right 6.
    final double left   = Math.floor(gr.getMinX()/delta)*delta;
    final double right  = Math.ceil(gr.getMaxX()/delta)*delta;
    final double bottom = Math.floor(gr.getMinY()/delta)*delta;
    final double top    = Math.ceil(gr.getMaxY()/delta)*delta;

    double x, y;
    
    double x1, y1;
    double dx, dy;
    double dx1,dy1;
    
    final AffineTransform t = g2.getTransform();
    
    // pt is the full grid-to-device transform; the graphics transform is then reset to identity so
    // each dot is drawn as one device pixel.
    g2.transform( tm );
    final AffineTransform pt = g2.getTransform();
    g2.setTransform( new AffineTransform() );
    
    final Point2D.Double P1 = new Point2D.Double(left, bottom);
    final Point2D.Double P2 = new Point2D.Double( left+delta, bottom);
    final Point2D.Double P3 = new Point2D.Double( left, bottom+delta);
    
    // Mapping three corners to device space gives the start point and the per-step pixel vectors
    // along grid x (dx, dy) and grid y (dx1, dy1).
    pt.transform(P1, P1);
    pt.transform(P2, P2);
    pt.transform(P3, P3);
    
    x  = P1.getX(); y  = P1.getY();
    dx = P2.getX() - x;  dy = P2.getY() - y;
    dx1= P3.getX() - x;  dy1= P3.getY() - y;
    x1 = x;  y1 = y; 
    
    // These count intervals, not dots; with the bounds above xn is 7, and the later increment
    // makes it 8 columns.
    int xn = (int)((right  - left   )/delta);
    int yn = (int)((top    - bottom )/delta);
    // thin out the dots until neighbours are at least 16 pixels apart
    while(true)
    {       
      // Only the step along grid x is measured. Each pass doubles both steps and halves both
      // counts, so a 5-pixel step becomes 10 and then 20, keeping every fourth dot.
      final double d = Math.sqrt(dx*dx + dy*dy);
      if(d>=16.0)
      {
        break;
      }
      dx *= 2.0; dy *= 2.0; dx1 *= 2.0; dy1 *= 2.0;
      xn  /= 2;  yn  /= 2;  
    }
    ++xn; ++yn;
    g2.setColor(m_Color);
    
    for(int iy=0; iy<yn; ++iy)
    {
      // Each row starts from the saved row origin x1, y1, which then advances by one y step for
      // the next row.
      x = x1; y = y1;             
			x1 += dx1; y1 += dy1;
			
      for(int ix=0; ix<xn; ++ix)
      {
        g2.fillRect((int)x, (int)y, 1, 1);
        x += dx; y += dy;
      }
    }
    // Restores the transform saved before painting.
    g2.setTransform(t); 
  }
  
  public Point2d snap(Point2d p, double scale)
  { 
    // Moves p into grid coordinates, rounds each axis to the nearest multiple of spacing·scale and
    // maps the result back. Adding half a spacing before floor rounds ties upward: with spacing 2,
    // the value 2.9 becomes 2 and 3.0 becomes 4. A hidden grid or zero spacing returns p itself.
    if(!m_Visible || m_Spacing == 0.0) return p;
    Transform2d tm = getGridTransform();
    Transform2d itm = tm.getInverse();
    Point2d t = itm.transform(p, null);
    
    final double spacing = m_Spacing * scale;
    final double roundup = 0.5*spacing;

    Point2d t1 = new Point2d( Math.floor( (t.x+roundup)/spacing) * spacing,
                              Math.floor( (t.y+roundup)/spacing) * spacing );
      
    return tm.transform(t1, null);
  }

  public String getName()
  {
    return m_Name;
  }
  
  @Override
  public void write(DraftDocumentWriter writer) throws IOException
  {
    writer.object();
      writer.key("type").value("grid");
      writer.key("vid").value(1.0);
      writer.key("name").value(m_Name);         
      writer.key("color").value(m_Color);         
      writer.key("origin").value(m_Origin);         
      writer.key("rotation").value(m_Rotation);         
      writer.key("spacing").value(m_Spacing); 
      
      writer.key("ticks").value(m_Ticks); 
      writer.key("kind").value(m_Kind);
      
      writer.key("visible").value(m_Visible);
    writer.endObject();
  }
  
  @Override
  public boolean parse(String key, DraftDocumentReader parser) throws IOException
  {
    // Unknown keys return false; vid is read and dropped.
    boolean ok = true;
    if ("vid".equals(key))              
      parser.parseLong();
    else if ("name".equals(key))                
      m_Name = parser.parseString();
    else if ("color".equals(key))             
      m_Color = parser.parseColor();
    else if ("origin".equals(key))              
      m_Origin = parser.parsePoint2d();
    else if ("rotation".equals(key))               
      m_Rotation = parser.parseDouble();
    else if ("spacing".equals(key))                 
      m_Spacing = parser.parseDouble();
    else if ("ticks".equals(key))                   
      m_Ticks = parser.parseInt();
    else if ("kind".equals(key))                    
      m_Kind = parser.parseInt();
    else if ("visible".equals(key))                    
      m_Visible = parser.parseBoolean();
    else
      {
          ok = false;
      }
      return ok;
  }
}

/*
 * Models an ellipse drawing primitive by a center and two radius vectors, which are the ends of
 * two conjugate semi-diameters and so can be carried through an affine transform. Those vectors
 * drive the rest of the class: getHandles and snapToPoint derive the four ends at center plus or
 * minus each vector, getShape builds the outline from a unit circle, and cacheIt strokes that
 * outline with the line style. Edits come through set, setHandles, transform or the property
 * editor, each of which brackets its change with aboutToChange, shapeChanged and hasChanged. parse
 * and write exchange the same keys with the JSON document format.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.PropertiesPanel;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;

public final class EllipseShape extends PrimitiveShape implements AreaBoundaryInterface, JSONSerializable
{
  static final long serialVersionUID = 1L;
	
  private Point2d m_Center  = new Point2d();
  /**
   * Radius vectors are stored relative to m_Center, not as absolute points; every handle and snap
   * point is the center plus or minus one of them.
   */
  private Point2d m_RadiusA = new Point2d();
  private Point2d m_RadiusB = new Point2d();

  @Override
  public void validateValues()
  {
    super.validateValues();
    validate(m_Center);
    validate(m_RadiusA);
    validate(m_RadiusB);
  }
	
  public EllipseShape()
  {
  }

  /**
   * Stores the passed points themselves, not copies, and places the assignments between
   * aboutToChange and the two change notifications.
   */
  public void set(Point2d p, Point2d radiusA, Point2d radiusB)
  {
    aboutToChange();
    m_Center = p;
    m_RadiusA = radiusA;
    m_RadiusB = radiusB;
    shapeChanged();
    hasChanged();
  }
  
  @Override
  public boolean parse(String key, DraftDocumentReader parser) throws IOException
  {
    // Only the key "arc" makes this return false; any other unknown key is accepted and ignored.
    // The "vid" value is read and discarded so the reader moves past it.
    boolean ok = true;
    if ("vid".equals(key))           
      parser.parseLong();
    else if ("layer".equals(key))     
      m_Layer = parser.parseLayerRef();
    else if ("linestyle".equals(key))    
      m_LineStyle = parser.parseLineStyleRef();
    else if ("center".equals(key))         
      m_Center = parser.parsePoint2d();
    else if ("radiusa".equals(key))         
      m_RadiusA = parser.parsePoint2d();
    else if ("radiusb".equals(key))         
      m_RadiusB = parser.parsePoint2d();
    else if ("arc".equals(key))         
      ok = false;
    return ok;
  }
  
  /**
   * Approximates an arc of the ellipse by 64 chords through points c + a·cos θ + b·sin θ, with θ
   * starting at fa and sweeping through aa. Rather than calling cos and sin each step, the angle
   * advances by rotating (x, y) by aa/64. Starting i at -1 computes one extra point first, so each
   * later pass pairs the previous point with the new one. With aa = 2π the step is π/32, and the
   * last chord ends back at the start.
   */
  public static GeoMath.Line[] ellipseAsLineSegments(final Point2d c, final Point2d a, final Point2d b, final double fa, final double aa)
  {
    int n = 64;
    GeoMath.Line[] t = new GeoMath.Line[n];
    
    Point2d p1, p2 = null;

    double x = Math.cos(fa), y = Math.sin(fa);
    double cos = Math.cos(aa/n);
    double sin = Math.sin(aa/n);
    int i = -1;
    while(i<n){
      p1 = p2;    
      p2 = c.add( a.scale(x) ).add(b.scale(y));
      final double tx = x*cos - y*sin;
      final double ty = x*sin + y*cos; 
      x = tx;
      y = ty;
      if(i >= 0)
        t[i] = new GeoMath.Line(p1,p2);
      ++i;
    }
    return t;
  }
  
  @Override
  public void validate(ShapeSpace space)
  {
    super.validate(space);
    Assert.VALIDATE(m_Center);
  }
  
  @Override
  public String getInfo(DraftDocument document, boolean verbose)
  {
    // The verbose form appends center, radii and diameters to the parent's text. Each diameter is
    // twice the radius vector's length, so a = (3, 4) shows radius 5 and diameter 10. The short
    // form gives only both radius lengths and the unit.
    if(verbose)
    {
      return super.getInfo(document,verbose) +
             "Center  " + formatPosition(document,m_Center) + "\n" +
             "Radius A " + formatLength(document,m_RadiusA.length()) + "\n" +
             "Diameter A  " + formatLength(document,2.0*m_RadiusA.length()) + "\n" +	      
             "Radius B " + formatLength(document,m_RadiusB.length()) + "\n" +
             "Diameter B  " + formatLength(document,2.0*m_RadiusB.length()) + "\n";
    }
    return "R " + formatLength(document,m_RadiusA.length()) + " / " + 
           formatLength(document,m_RadiusB.length()) + " " + getUnitName(document);
  }
  
  @Override
  public Object clone()
  {
    // Gives the clone new Point2d instances built from this shape's values instead of the same
    // objects.
    EllipseShape c = (EllipseShape)super.clone();     
    c.m_Center  = new Point2d(m_Center);
    c.m_RadiusA = new Point2d(m_RadiusA);
    c.m_RadiusB = new Point2d(m_RadiusB);
    return c;
  }

  public Point2d getCenter()
  {
    return m_Center;
  }
  
  public EllipseShape(LineStyle pen)
  {
    super(pen); shapeChanged();
  }
  
  public EllipseShape(LineStyle pen, Point2d p, Point2d pa, Point2d pb)
  {
    super(pen); 
    m_Center = p;
    m_RadiusA = pa; 
    m_RadiusB = pb;
    shapeChanged();
  }

  @Override
  public Point2d[] getHandles(CoordinateSystem cs)
  {
    // Handle order is shared with setHandles: 0 is the center, 1 and 2 are the ends of radius A
    // and B, and 3 and 4 are the opposite ends.
    Point2d[] t = new Point2d[5];
    t[0] = m_Center;
    t[1] = m_Center.add(m_RadiusA);
    t[2] = m_Center.add(m_RadiusB);
    t[3] = m_Center.substract(m_RadiusA);
    t[4] = m_Center.substract(m_RadiusB);
    return t;
  }

  @Override
  public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected, ColoredImage[] icon)
  {		
    Point2d[] t;
    // End snapping offers the four semi-diameter ends and center snapping offers the center. Both
    // are converted through cs.toUCS before GeoMath.findNearest picks the one nearest snapAt. Any
    // other mode throws.
    switch(mode)
    {
      case SNAP_TO_END:
        t = new Point2d[] { cs.toUCS(m_Center.add(m_RadiusA)),
        cs.toUCS(m_Center.add(m_RadiusB)),
        cs.toUCS(m_Center.substract(m_RadiusA)),
        cs.toUCS(m_Center.substract(m_RadiusB)) };
        break;
      case SNAP_TO_CENTER:
        t = new Point2d[] { cs.toUCS(m_Center) };	
        break;
      default:
        throw new RuntimeException("UNIMPLEMENTED SnapMode");    
    }
    return GeoMath.findNearest(snapAt, t);
  }

  @Override
  public void setHandles(Point2d[] handles, int handle)
  {
    aboutToChange();
    // Handles 1 and 2 set a radius to handle minus center, while 3 and 4 use center minus handle
    // because those handles lie on the opposite side. With the center at (0,0) and handle 3
    // dragged to (-4,1), radius A becomes (4,-1). Handles -1 and 0 move only the center, so the
    // radii carry along and the shape is unchanged. Other indices change nothing but still fire
    // the notifications.
    switch(handle)
    {
      case -1: m_Center  = handles[0];
        break;
      case 0:  m_Center  = handles[0];
        break;
      case 1:  m_RadiusA = handles[1].substract(m_Center); 
        break;
      case 2:  m_RadiusB = handles[2].substract(m_Center); 
        break;		
      case 3:  m_RadiusA = m_Center.substract(handles[3]);	
        break;
      case 4:  m_RadiusB = m_Center.substract(handles[4]); 
        break;
    }
    hasChanged();
    shapeChanged();
  }

  @Override
  public Shape getShape()
  {
    double ra, rb;
    {
      // The rotation comes from radius A's direction. A zero-length A is divided by
      // Double.MIN_NORMAL instead of zero, and NaN or infinite results fall back to no rotation.
      final double r = m_RadiusA.length();
      final double al = (r == 0.0 ? Double.MIN_NORMAL : m_RadiusA.length() );
      double cos = m_RadiusA.x / al;
      double sin = m_RadiusA.y / al;
      if(Double.isInfinite(cos) || Double.isNaN(cos)
      || Double.isInfinite(sin) || Double.isNaN(sin)){
        cos = 1.0; sin = 0.0;}
      AffineTransform rot = new AffineTransform( cos, sin, -sin, cos, 0, 0);
      AffineTransform ir  = new AffineTransform( cos, -sin, sin, cos, 0, 0);
      ra = m_RadiusA.length();
      // Radius B is re-expressed in the frame where A lies on the x axis; its y part becomes the
      // second scale and x/y the shear. For a = (3,0) and b = (1,2) this gives ra = 3, rb = 2 and
      // shr = 0.5, and the unit-circle point (0,1) goes to (0,2) and then (1,2), which is b.
      Point2D tb = ir.transform(m_RadiusB.asPoint2D(), null);
      rb = Math.abs(tb.getY());
      double shr = tb.getX() / tb.getY();
      // Zero, NaN or infinite scales become Double.MIN_NORMAL and a bad shear becomes 0, so a
      // collapsed ellipse still yields a finite, near-degenerate path.
      if(ra == 0.0 || Double.isInfinite(ra) || Double.isNaN(ra)) ra = Double.MIN_NORMAL;
      if(rb == 0.0 || Double.isInfinite(rb) || Double.isNaN(rb)) rb = Double.MIN_NORMAL;
      if(Double.isInfinite(shr) || Double.isNaN(shr)) shr = 0.0;
      Shape t = new Ellipse2D.Double(-1.0, -1.0, 2.0, 2.0);  
      AffineTransform tf = new AffineTransform();
      // Each preConcatenate applies after the transforms already in tf, so a unit-circle point is
      // scaled, sheared, rotated and translated, in that order.
      tf.preConcatenate(AffineTransform.getScaleInstance(ra, rb));     
      tf.preConcatenate(AffineTransform.getShearInstance(shr, 0));
      tf.preConcatenate(rot);
      tf.preConcatenate(AffineTransform.getTranslateInstance(m_Center.x, m_Center.y));
      GeneralPath gp = new GeneralPath();
      gp.append(t.getPathIterator(tf), false);
      return gp;
    }
  }
  
  @Override
  protected void cacheIt()
  {
    // The cache holds the stroke outline produced by the line style, not the filled ellipse.
    m_ShapeCache = m_LineStyle.createStrokedShape( getShape() );
  }
  
  @Override
  public String getName()
  {
  	return "Ellipse";
  }
  
  @Override
  public boolean isClosedPath(){
    return true;
  }
  
  @Override
  public Point2d getPathEnd(int i){
    // A closed outline has no end points, so null is returned for every index.
    return null;
  }
  
  @Override
  public void addPath(GeneralPath gp, int i){
    gp.append(getShape(),false);
  }
  
  public Point2d getCenter(Point2d hint){
    return m_Center;
  }
  
  @Override
  public void transform(Transform2d tm, TransformMode mode, boolean transformSubgroups, boolean quick)
  {
    // Maps the center and the absolute ends center+A and center+B, then re-derives the vectors
    // from the new center; for an affine tm the mapped ends are conjugate semi-diameters of the
    // image ellipse. oldCenter keeps the old center because m_Center is replaced first. When quick
    // is set, aboutToChange and hasChanged are skipped but shapeChanged still runs.
    if(!quick) aboutToChange();
    final Point2d oldCenter = m_Center;
    m_Center = tm.transform(m_Center);
    m_RadiusA = tm.transform(oldCenter.add(m_RadiusA)).substract(m_Center);
    m_RadiusB = tm.transform(oldCenter.add(m_RadiusB)).substract(m_Center);
    shapeChanged();
    if(!quick) hasChanged();
  }
  
  @Override
  public void write(DraftDocumentWriter writer) throws IOException
  {
    // Writes the keys that parse reads; vid is written as 1.0 and read back as a long.
    writer.object();
      writer.key("type").value("ellipse");
      writer.key("vid").value(1.0);
      writer.key("layer").value(m_Layer);
      writer.key("linestyle").value(m_LineStyle);
      writer.key("center").value(m_Center);
      writer.key("radiusa").value(m_RadiusA); 
      writer.key("radiusb").value(m_RadiusB); 
    writer.endObject();
  }
  
  @Override
  public void initPropertyEditor(final DraftDocument document, final PropertiesPanel propertiesPanel)
  {
    // Each accessor writes through set while keeping the other two values, so edits from the panel
    // get the same change notifications. The center uses the absolute X/Y property types and the
    // radii use dX/dY.
    propertiesPanel.addLabel("Ellipsoid");

    ShapeProperty.Accessor CP = new ShapeProperty.Accessor()
    {
      @Override
      public Object getValue() { return m_Center; }
      @Override
      public void setValue(Object value) { set((Point2d)value, m_RadiusA, m_RadiusB ); }
    };
    
    propertiesPanel.addEntryField("X", CP, ShapeProperty.PropertyType.X);
    propertiesPanel.addEntryField("Y", CP, ShapeProperty.PropertyType.Y);

    ShapeProperty.Accessor RA = new ShapeProperty.Accessor()
    {
      @Override
      public Object getValue() { return m_RadiusA; }
      @Override
      public void setValue(Object value) { set(m_Center, (Point2d)value, m_RadiusB ); }
    };
    propertiesPanel.addEntryField("aX", RA, ShapeProperty.PropertyType.dX);
    propertiesPanel.addEntryField("aY", RA, ShapeProperty.PropertyType.dY);
    
    ShapeProperty.Accessor RB = new ShapeProperty.Accessor()
    {
      @Override
      public Object getValue() { return m_RadiusB; }
      @Override
      public void setValue(Object value) { set(m_Center, m_RadiusA, (Point2d)value ); }
    };
    propertiesPanel.addEntryField("bX", RB, ShapeProperty.PropertyType.dX);
    propertiesPanel.addEntryField("bY", RB, ShapeProperty.PropertyType.dY);
  }
}

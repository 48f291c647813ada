/*
 * Fills a shape with parallel lines in a line style, set by an angle, a spacing and an origin.
 * paint clips to the shape, moves the graphics into the hatch's frame and draws horizontal lines
 * m_Spacing apart there, so they come out rotated and anchored to the origin. The line style
 * travels as a reference: updateLUTs registers it with the writer, parse reads it back with
 * parseLineStyleRef, and beInSpace swaps it for the instance the shape space returns.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class HatchPattern extends FillPattern implements Cloneable, JSONSerializable
{
  static final long serialVersionUID = 1L;
	
  public LineStyle m_LineStyle;

  private double      m_Angle;
  private double      m_Spacing;
  private Point2d     m_Origin;
  private String      m_Name = "New Hatch";
  
  public void updateLUTs(DraftDocumentWriter writer)
  {
    // Adds the line style to the writer's tables after the parent's own entries.
    super.updateLUTs(writer);
    writer.put(m_LineStyle);
  }
  
  @Override
  public void write(DraftDocumentWriter writer) throws IOException
  {
    writer.object();
      writer.key("type").value("hatch");
      writer.key("vid").value(1.0);         
      // A null name is written as the empty string.
      writer.key("name").value(m_Name != null ? m_Name : "");         
      writer.key("linestyle").value(m_LineStyle);
      writer.key("angle").value(m_Angle);         
      writer.key("spacing").value(m_Spacing);         
      writer.key("origin").value(m_Origin); 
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
    else if ("linestyle".equals(key))           
      m_LineStyle = parser.parseLineStyleRef();
    else if ("angle".equals(key))               
      m_Angle = parser.parseDouble();
    else if ("spacing".equals(key))                
      m_Spacing = parser.parseDouble();
    else if ("origin".equals(key))                
      m_Origin = parser.parsePoint2d();
    else
      {
          ok = false;
      }
      return ok;
  } 

  public HatchPattern(String name, Point2d origin, double angle, double spacing, LineStyle linestyle)
  {
    m_Name      = name;
    m_Origin    = origin;
    m_Angle     = angle;
    m_Spacing   = spacing;
    m_LineStyle = linestyle;
  }

  public double  getAngle()
  {
    return m_Angle;
  }
  
  public double getSpacing()
  {
    return m_Spacing;
  }
  
  public Point2d getOrigin()
  {
    // Returns a new Point2d built from the origin rather than the field itself.
    return new Point2d(m_Origin);
  }

  public LineStyle getLineStyle()
  {
    return m_LineStyle;
  }

  @Override
  public String getName()
  { if(m_Name == null) m_Name = ""; return m_Name; }
  
  public void validate(ShapeSpace space)
  {
    Assert.VALIDATE(m_Origin);
    Assert.VALIDATE(m_Angle);				
    Assert.VALIDATE(m_Origin);	
    
    // Requires a non-null, valid line style that space contains.
    Assert.ASSERT(m_LineStyle != null );
    m_LineStyle.validate();
    Assert.ASSERT(space.contains(m_LineStyle));
  }

  @Override
  public void beInSpace(ShapeSpace space){
    // Replaces the line style with the one space.getLineStyle returns for it.
    m_LineStyle = space.getLineStyle(m_LineStyle);
  }
  
  public HatchPattern()
  {
    m_LineStyle = new LineStyle("");
    // Defaults are a 45-degree angle, a 2 mm spacing as converted by Unit.MM, and an origin at
    // (0,0).
    m_Angle     = Math.PI/4.0;
    m_Spacing   = Unit.MM.convertFrom(2.0);
    m_Origin    = new Point2d(0,0);
  }

  public HatchPattern(LineStyle lineStyle, Point2d origin, double angle, double spacing)
  {
    m_LineStyle = lineStyle;
    m_Angle     = angle;
    m_Spacing   = spacing;
    m_Origin    = origin;
  }

  public void paint(final Graphics2D g2, final Shape shape, final RenderContext context)
  {
    // Inactive rendering always uses light gray, whatever the context color.
    Color color = context.m_Active ? context.m_Color : Color.lightGray;

    Shape clip = g2.getClip();
    // The clip becomes the shape intersected with any existing clip, so the lines only need to
    // cover the shape's bounds.
    Area newClip = new Area(shape);
    if(clip != null) newClip.intersect(new Area(clip));
    g2.setClip(newClip);
    AffineTransform st = g2.getTransform();  
    Transform2d tm = new Transform2d();
    // Translates by the negated origin and then rotates by the negated angle, since preConcatenate
    // applies them in that order.
    tm.preConcatenate( AffineTransform.getTranslateInstance(-m_Origin.x, -m_Origin.y) );
    tm.preConcatenate( AffineTransform.getRotateInstance(-m_Angle) );
    g2.transform(tm);

    final AffineTransform im = tm.getInverse();
    // Mapping the shape's bounds through the inverse gives the rectangle in the new coordinates
    // that covers the shape once tm is applied.
    final Rectangle2D r = GeoMath.getExtents(shape.getBounds2D(), im);
    
    if(m_LineStyle != null)
    {
      m_LineStyle.configureGraphicsLineStyle(g2);
      if(color != null) g2.setColor(color);

      // y0 snaps down to a multiple of the spacing, so lines sit at fixed positions relative to
      // the origin whatever the shape. With spacing 2 and minY 5.3, lines start at 4 and continue
      // at 6, 8 and so on while below maxY.
      final double x0 = r.getMinX(), 
                   x1 = r.getMaxX(),
                   y0 = Math.floor(r.getMinY() / m_Spacing) * m_Spacing,
                   y1 = r.getMaxY();

      // A zero or negative spacing would never move y past y1, so no lines are drawn in that case.
      if(m_Spacing > 0.0)
        for(double y=y0; y<y1; y += m_Spacing)
          g2.draw(new Line2D.Double(x0,y,x1,y));
    }
    // Restores the saved transform and clip for later painting.
    g2.setTransform(st);
    g2.setClip(clip);
  }

  @Override
  public void clearAllCaches(){
    super.clearAllCaches();
  }
}

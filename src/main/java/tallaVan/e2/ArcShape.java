/*
 * Models a circular arc as a center, a radius, a start angle and a signed sweep, both angles in
 * radians, and keeps the sweep within ±2π. Edits come through the set overloads, setHandles,
 * transform or the property-editor accessors. Each of these stores the new values and then calls
 * shapeChanged, and all but quick transforms wrap the change in aboutToChange and hasChanged.
 * cacheIt turns the geometry into a stroked Java2D arc plus arrowheads aimed along the curve,
 * while getShape and addPath convert the radian angles into Arc2D's negated degrees. JSON reading
 * and writing use the keys center, radius, angle and arc.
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
import tallaVan.json.JSONSerializable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class ArcShape extends ArrowedShape implements AreaBoundaryInterface , JSONSerializable
   {
   static final long serialVersionUID = 1L;

   private Point2d m_Center = new Point2d();
   private double m_StartAngle;    // Radians
   /**
    * Signed sweep from the start angle; setHandles treats a positive value as the ccw direction
    * when it recomputes it.
    */
   private double m_ArcAngle;      // Radians
   private double m_Radius;

   public ArcShape()
      {
      }

    @Override
    public void validateValues()
       {
       super.validateValues();
       validate(m_Center);
       validate(m_StartAngle);
       validate(m_ArcAngle);
       validate(m_Radius);
       }

   /**
    * Reads one JSON key for this arc and returns false for any key it does not recognize. The vid
    * value is read only to consume it. Keys may arrive in any order, since each one sets a single
    * field.
    */
   @Override
   public boolean parse(String key, DraftDocumentReader parser) throws IOException
      {
      boolean ok = true;

      if      ("vid".equals(key))       parser.parseLong();
      else if ("layer".equals(key))     m_Layer     = parser.parseLayerRef();
      else if ("linestyle".equals(key)) m_LineStyle = parser.parseLineStyleRef();
      else if ("center".equals(key))    m_Center    = parser.parsePoint2d();
      else if ("radius".equals(key))    m_Radius    = parser.parseDouble();
      else if ("arc".equals(key))       m_ArcAngle  = parser.parseDouble();
      else if ("angle".equals(key))     m_StartAngle= parser.parseDouble();
      else  ok = false;
      return ok;
      }

   /**
    * Writes the arc as a JSON object tagged with type arc and vid 1.0; the angle and arc keys
    * match the ones parse reads.
    */
   @Override
   public void write(DraftDocumentWriter writer) throws IOException
      {
      writer.object();
         writer.key("type").value("arc");
         writer.key("vid").value(1.0);
         writer.key("layer").value(m_Layer);
         writer.key("linestyle").value(m_LineStyle);
         writer.key("center").value(m_Center);
         writer.key("radius").value(m_Radius);
         writer.key("angle").value(m_StartAngle);
         writer.key("arc").value(m_ArcAngle);
      writer.endObject();
      }

   /**
    * Copies another arc through the full constructor: the center is put into a new Point2d, while
    * both arrows are shared by reference with the source.
    */
   public ArcShape(ArcShape arc)
      {
      this(arc.m_LineStyle
           ,arc.m_Center
           ,arc.m_StartAngle
           ,arc.m_ArcAngle
           ,arc.m_Radius
           ,arc.m_Arrow1
           ,arc.m_Arrow2
           );
      }

   /**
    * Unlike the four-argument set, this stores startAngle and arcAngle without reducing them, and
    * it calls shapeChanged only after the arrows are assigned.
    */
   public ArcShape(LineStyle lineStyle, Point2d center, double startAngle, double arcAngle, double radius, Arrow arrow1, Arrow arrow2)
       {
       super(lineStyle);

       m_Center=new Point2d(center);
       m_StartAngle=startAngle;
       m_ArcAngle=arcAngle;
       m_Radius=radius;
       m_Arrow1=arrow1;
       m_Arrow2=arrow2;

       shapeChanged();

       }

    /**
     * Requires a non-negative radius and both angles within [-2π, 2π]; failures are only recorded
     * and printed by Assert, so this never stops execution.
     */
    @Override
    public void validate(ShapeSpace space)
       {
       super.validate(space);
       Assert.VALIDATE(m_Center);
       Assert.VALIDATE(m_StartAngle);
       Assert.VALIDATE(m_ArcAngle);
       Assert.VALIDATE(m_Radius);
       Assert.ASSERT(m_Radius >= 0.0);
       Assert.ASSERT(m_ArcAngle  <=  2.0 * Math.PI);
       Assert.ASSERT(m_ArcAngle  >= -2.0 * Math.PI);
       Assert.ASSERT(m_StartAngle<=  2.0 * Math.PI);
       Assert.ASSERT(m_StartAngle>= -2.0 * Math.PI);
       }

   @Override
   public String getInfo(DraftDocument document, boolean verbose)
      {

      // Verbose mode lists every parameter on its own line after the inherited info, with the
      // diameter derived as twice the radius (radius 5 shows diameter 10); short mode gives only
      // the radius and the unit name.
      if ( verbose )
         {
         return ""
                 + super.getInfo(document, verbose)
                 + "Center  " + formatPosition( document, m_Center ) + "\n"
                 + "Radius  " + formatLength( document, m_Radius ) + "\n"
                 + "Diameter  " + formatLength( document, 2.0 * m_Radius ) + "\n"
                 + "Start  " + formatAngle( document, m_StartAngle ) + "\n"
                 + "Arc  " + formatAngle( document, m_ArcAngle ) + "\n";
         }
       else
         {
         return "R " + formatLength( document, m_Radius ) + " " + getUnitName( document );
         }
      }

   public GeoMath.Circle asGeoMathCircle()
      {
      return new GeoMath.Circle(m_Center.x, m_Center.y, m_Radius);
      }

   /**
    * Returns the stored point itself, not a copy.
    */
   public Point2d getCenter()
      {
      return m_Center;
      }

   public double getAngle()
      {
      return m_StartAngle;
      }

   public double getArcAngle()
      {
      return m_ArcAngle;
      }

   public double getRadius()
      {
      return m_Radius;
      }

   public ArcShape(LineStyle pen)
     {
     super(pen);
     shapeChanged();
     }

   /**
    * Brings x into [-2π, 2π] by whole turns and keeps its sign: 7.0 becomes 7.0 − 2π ≈ 0.717 and
    * −7.0 becomes ≈ −0.717, while exactly 2π stays 2π so a full circle survives.
    */
   private double modAngle(double x)
      {
      double PI2  =  2.0 * Math.PI;

      while (x >  PI2)
         x -= PI2;
      while (x < -PI2)
         x += PI2;
      return x;
      }

   /**
    * Same as the four-argument set, except the sweep is stored unreduced, so values beyond ±2π can
    * reach the fields and fail validate; p is stored as given.
    */
   public void setx(Point2d p , double r, double a, double d)
      {
      aboutToChange(this);
      m_Center = p;
      m_Radius = r;
      m_StartAngle = a;
      m_ArcAngle = d;
      shapeChanged();
      hasChanged(this);
      }

    /**
     * Replaces all four parameters in one bracketed change; only the sweep goes through modAngle,
     * and the start angle is stored as given.
     */
    public void  set(Point2d p , double r, double a, double d)
       {
       aboutToChange(this);
       m_Center = p;
       m_Radius = r;
       m_StartAngle = a;
       m_ArcAngle = modAngle(d);
       shapeChanged();
       hasChanged(this);
       }

   /**
    * Radius and start angle come from p1, while p2 contributes only its direction, so its distance
    * from p is ignored; ccw picks which way GeoMath.arcAngle sweeps from p1's angle to p2's.
    */
   public void set(Point2d p , Point2d p1, Point2d p2, boolean ccw)
      {
      aboutToChange(this);
      m_Center = p;
      m_Radius = p.distance(p1);
      m_StartAngle = GeoMath.angle(p,p1);
      m_ArcAngle = modAngle(GeoMath.arcAngle(m_StartAngle, GeoMath.angle(p,p2), ccw));
      shapeChanged();
      hasChanged(this);
      }

    /**
     * Returns three new points in a fixed order (center, start point, end point), and setHandles
     * depends on that indexing; cs is not used.
     */
    @Override
    public Point2d[] getHandles(CoordinateSystem cs)
      {
      Point2d[] t = new Point2d[3];
      t[0] = new Point2d(m_Center);
      t[1] = new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle),
                         m_Center.y + m_Radius * Math.sin(m_StartAngle));
      t[2] = new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle + m_ArcAngle),
                         m_Center.y + m_Radius * Math.sin(m_StartAngle + m_ArcAngle));
      return t;
      }

    @Override
    public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected, ColoredImage[] icon)
      {
      // Snapping works in UCS, so the center is converted and the radius is scaled by the
      // coordinate system's scale factor.
      Point2d cp = cs.toUCS(m_Center);
      double  r  = m_Radius * cs.getScale();


      switch (mode)
         {
         case SNAP_TO_END:
            // Candidates 0–3 are the four axis-aligned quadrant points of the full circle, offered
            // even when they lie off the arc; 4 is the center, 5 and 6 are the arc ends, and 7 is
            // the point halfway along the sweep.
            Point2d[] t = new Point2d[8];
            t[0] = cp.add(new Point2d( r, 0));
            t[1] = cp.add(new Point2d( 0, r));
            t[2] = cp.add(new Point2d(-r, 0));
            t[3] = cp.add(new Point2d( 0,-r));
            t[4] = cs.toUCS(new Point2d(m_Center));
            t[5] = cs.toUCS(new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle),
                                        m_Center.y + m_Radius * Math.sin(m_StartAngle)));
            t[6] = cs.toUCS(new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle + m_ArcAngle),
                                        m_Center.y + m_Radius * Math.sin(m_StartAngle + m_ArcAngle)));
            t[7] = cs.toUCS(new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle + m_ArcAngle/2.0),
                                        m_Center.y + m_Radius * Math.sin(m_StartAngle + m_ArcAngle/2.0)));

            int i = GeoMath.findNearestIndex(snapAt, t);

            // The nearest index picks the icon written into icon[0], so callers must pass an array
            // with at least one element.
            if (i < 4)  icon[0] = SnapCommand.m_SnapIconQ;   // Quadrant
            else
              if (i == 7) icon[0] = SnapCommand.m_SnapIconM;    // Arc halfway
              else        icon[0] = SnapCommand.m_SnapIconV;   // Vertex

            return t[i];

         case SNAP_TO_CENTER:
            Point2d[] tt =  new Point2d[1];
            tt[0] = cp;
            icon[0] = SnapCommand.m_SnapIconC;
            return GeoMath.findNearest(snapAt, tt);
         default:
            // Any other snap mode raises an unchecked exception.
            throw new RuntimeException("UNIMPLEMENTED SnapMode");
         }
      }

      public static boolean flippingTransformation() { return false; }

     @Override
     public void transform(Transform2d M, TransformMode mode, boolean transformSubgroups, boolean quick)
         {
         // With quick set, aboutToChange and hasChanged are skipped, but shapeChanged still runs.
         if (!quick) aboutToChange(this);
         // The start point is computed from the old center before the center moves, because it is
         // the second point that carries the radius and start angle through M.
         Point2d tp = m_Center.add( new Point2d(m_Radius * Math.cos(m_StartAngle) ,
                                                m_Radius * Math.sin(m_StartAngle)));
         m_Center = M.transform(m_Center);
         // POSITION_ONLY moves only the center, so the radius and both angles stay unchanged.
         if (mode!= TransformMode.POSITION_ONLY)
            {
            tp = M.transform(tp);
            // Radius and start angle are re-derived from the single transformed start point, so
            // under non-uniform scaling the radius follows only that point's image; a mirror,
            // detected through AffineTransform's TYPE_FLIP bit, reverses the sweep.
            m_Radius  = m_Center.distance(tp);
            m_StartAngle = GeoMath.angle(m_Center,tp);
            if ((M.getType() & AffineTransform.TYPE_FLIP) != 0)
               m_ArcAngle = -m_ArcAngle;
            }
         shapeChanged();
         if (!quick) hasChanged(this);
         }


    @Override
    public void setHandles(Point2d[] handles, int handle)
       {
       aboutToChange(this);
       // Handles arrive in getHandles order: 0 is the center, 1 the start, 2 the end.
       m_Center = new Point2d(handles[0]);
       // The radius follows the end handle being dragged
       if (handle == 2)
           m_Radius =  m_Center.distance(handles[2]);
       else
           m_Radius =  m_Center.distance(handles[1]);
       // The start angle always comes from handle 1, even when handle 2 is the one being dragged.
       m_StartAngle = GeoMath.angle(m_Center,handles[1]);
       // The sweep keeps its current direction by passing whether it is positive as the ccw flag;
       // a zero sweep passes false.
       m_ArcAngle  = modAngle(GeoMath.arcAngle(m_StartAngle, GeoMath.angle(m_Center,handles[2]), m_ArcAngle > 0.0));
       shapeChanged();
       hasChanged(this);
       }

   @Override
   public String getName()
      {
      return "Arc";
      }

    @Override
    public Shape getShape()
        {
        // Arc2D takes degrees, with angles running opposite to the cos/sin convention used
        // elsewhere, hence the negation. For example, a start angle of π/2 (the point center + (0,
        // r)) becomes −90°, which Arc2D also places at center + (0, r). The bounding square is
        // center ± radius.
        double delta =  - m_ArcAngle * 180.0 / Math.PI;
        double from  =  - m_StartAngle * 180.0 / Math.PI;
        double r2 = 2.0*m_Radius;
        return new Arc2D.Double(m_Center.x - m_Radius,
                                m_Center.y - m_Radius,
                                r2,r2,
                                from, delta, Arc2D.OPEN);
        }

  @Override
  protected void cacheIt()
    {
    // Each arrow is tipped at its arc end and aimed at a point a ten-thousandth of the sweep back
    // inside the arc, which approximates the tangent. With a zero sweep both points coincide, and
    // Arrow.cacheIt then collapses the head onto the tip.
    m_ShapeCache =  m_LineStyle.createStrokedShape(getShape());
            if ( m_Arrow1 != null )
              m_Arrow1.cacheIt(
                m_Center.add( GeoMath.vector( m_StartAngle                               , m_Radius ) ),
                m_Center.add( GeoMath.vector( m_StartAngle + m_ArcAngle * 0.0001 , m_Radius ) ) );
            if ( m_Arrow2 != null )
              m_Arrow2.cacheIt(
                m_Center.add( GeoMath.vector( m_StartAngle + m_ArcAngle          , m_Radius )),
                m_Center.add( GeoMath.vector( m_StartAngle + m_ArcAngle*0.9999   , m_Radius ) ) );
    }


   @Override
   public boolean isClosedPath()
      {
      return false;
      }

   @Override
   public Point2d getPathEnd(int i)
      {
      // Index 1 gives the start point; every other index gives the end point.
      if (i==1)
         {
         return new Point2d(m_Center.x + m_Radius*Math.cos(m_StartAngle),
                            m_Center.y + m_Radius*Math.sin(m_StartAngle));
         }
      else
         {
         return new Point2d(m_Center.x + m_Radius*Math.cos(m_StartAngle + m_ArcAngle),
                            m_Center.y + m_Radius*Math.sin(m_StartAngle + m_ArcAngle));
         }
      }

   @Override
   public void addPath(GeneralPath gp, int i)
      {
      // Uses the same degree conversion as getShape.
      double delta =  - m_ArcAngle * 180.0 / Math.PI;
      double from  =  - m_StartAngle * 180.0 / Math.PI;
      double r2 = 2.0*m_Radius;

      Shape shp;
      // Index 1 appends the arc from start to end; any other index appends it reversed, from from
      // + delta with extent −delta. For example, start 0 and sweep π/2 give from 0° and delta
      // −90°, reversed as from −90° with extent +90°.
      if (i==1)
         {
         shp = new Arc2D.Double(  m_Center.x - m_Radius,
                                  m_Center.y - m_Radius,
                                  r2,r2,
                                  from, delta, Arc2D.OPEN);
         }
      else
         {
         shp = new Arc2D.Double(  m_Center.x - m_Radius,
                                  m_Center.y - m_Radius,
                                  r2,r2,
                                  from + delta , -delta, Arc2D.OPEN);
         }
      // connect true joins the arc's first point to the path's current end with a line.
      gp.append(shp,true);
      }

    /**
     * The hint is ignored.
     */
    public Point2d getCenter(Point2d hint)
      {
      return m_Center;
      }

    @Override
    public void initPropertyEditor(final DraftDocument document, PropertiesPanel propertiesPanel)
      {
      propertiesPanel.addLabel("Circular Arc");

      // Each accessor writes through the four-argument set, so property edits get change
      // bracketing and sweep reduction; values that are not Number instances make the cast throw
      // ClassCastException.
      ShapeProperty.Accessor P =
        new ShapeProperty.Accessor()
           {
           @Override
           public Object getValue() { return m_Center; }
           @Override
           public void setValue(Object value) { set((Point2d)value, m_Radius, m_StartAngle, m_ArcAngle);}
           };
      propertiesPanel.addEntryField("X", P, ShapeProperty.PropertyType.X);
      propertiesPanel.addEntryField("Y", P, ShapeProperty.PropertyType.Y);
      ShapeProperty.Accessor R =
        new ShapeProperty.Accessor()
           {
           @Override
           public Object getValue() { return m_Radius; }
           @Override
           public void setValue(Object value) { set(m_Center, ((Number)value).doubleValue(), m_StartAngle, m_ArcAngle);}
           };
      propertiesPanel.addEntryField("R", R, ShapeProperty.PropertyType.L);
      ShapeProperty.Accessor A =
        new ShapeProperty.Accessor()
           {
           @Override
           public Object getValue() { return m_StartAngle; }
           @Override
           public void setValue(Object value) { set(m_Center, m_Radius, ((Number)value).doubleValue(), m_ArcAngle);}
           };
      propertiesPanel.addEntryField("A", A, ShapeProperty.PropertyType.A);
      ShapeProperty.Accessor dA =
              new ShapeProperty.Accessor()
              {
                  @Override
                  public Object getValue() { return m_ArcAngle; }
                  @Override
                  public void setValue(Object value) { set(m_Center, m_Radius, m_StartAngle,((Number)value).doubleValue());}
              };
      propertiesPanel.addEntryField("dA", dA, ShapeProperty.PropertyType.dA);
      }

}

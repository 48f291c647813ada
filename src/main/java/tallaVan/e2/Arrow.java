/*
 * Holds an arrowhead's length and half-width and builds it as a filled triangle: cacheIt places
 * the tip at the first point and centers the base along the direction toward the second point. The
 * result goes into the transient m_Arrow, which painters read.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.json.DraftDocumentWriter;

import java.awt.geom.GeneralPath;
import java.io.IOException;

public class Arrow
   {
   static final long serialVersionUID = 1L;
   public double m_HalfWidth;
   public double m_Length;

   transient GeneralPath m_Arrow;

   public String getType()
      {
      return "arrow";
      }

   public void validate(DraftShape shape)
      {
      shape.validate(m_HalfWidth);
      shape.validate(m_Length);
      }

   public void writeArrow(DraftDocumentWriter writer) throws IOException
      {
      writer.object();
         writer.key("type").value("arrow");
         writer.key("vid").value(1.0);
         writer.key("length").value(m_Length);
         // The width is kept halved internally, so it is doubled back here to match what the
         // constructor halves.
         writer.key("width").value(2.0*m_HalfWidth);
      writer.endObject();
      }

   public Arrow(double length, double width)
      {
      m_HalfWidth = width/2.0;
      m_Length = length;
      }

   protected final void cacheIt(Point2d p1, Point2d p2)
     {
     cacheIt(p1.x, p1.y, p2.x, p2.y);
     }

   /**
    * For example, a tip at (0,0) aimed toward (10,0) with length 4 and half-width 1 gives base
    * corners (4,1) and (4,−1).
    */
   public void cacheIt(double x1, double y1, double x2, double y2)
     {
       double x = x1;
       double y = y1;
       double dx = x2-x;
       double dy = y2-y;

        double l = Math.sqrt(dx*dx + dy*dy);
        // A zero-length direction skips normalization, leaving dx and dy at zero, so all three
        // corners collapse onto the tip.
        if ( l!= 0.0) l = 1.0/l;
        dx *= l;
        dy *= l;
        double dx1 = dx * m_Length;
        double dy1 = dy * m_Length;

        double dx2 = -dy * m_HalfWidth;
        double dy2 =  dx * m_HalfWidth;

        GeneralPath polygon =
          new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
        polygon.moveTo((float) (x), (float) (y));
        polygon.lineTo((float) (x + dx1 + dx2 ), (float) (y + dy1 + dy2 ));
        polygon.lineTo((float) (x + dx1 - dx2 ), (float) (y + dy1 - dy2));
        polygon.closePath();
        m_Arrow = polygon;
     }
   }

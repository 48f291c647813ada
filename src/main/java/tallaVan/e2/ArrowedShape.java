/*
 * Adds two optional arrowheads, one per end, to a primitive shape. parse reads them from nested
 * JSON objects, writeArrows emits only those present, and paint2 fills each cached arrow polygon
 * after the base shape is painted.
 */
package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.io.IOException;

public abstract class ArrowedShape extends PrimitiveShape implements JSONSerializable
   {
   static final long serialVersionUID = 1L;

   protected Arrow m_Arrow1;
   protected Arrow m_Arrow2;

   public ArrowedShape()
      {
      }

    /**
     * Only the arrow1 and arrow2 keys are consumed; any other key returns false.
     */
    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
      {
      boolean ok = true;

      if      ("arrow1".equals(key))   { m_Arrow1   = parseArrow(parser); }
      else if ("arrow2".equals(key))   { m_Arrow2   = parseArrow(parser); }
      else  ok = false;
      return ok;
      }

    /**
     * Reads one arrow object field by field. Keys may come in any order, because the type is acted
     * on only after the closing brace. A missing width or length defaults to 0, and unknown keys
     * are printed and skipped.
     */
    private Arrow parseArrow(DraftDocumentReader parser) throws IOException
       {
       parser.expect('{');

       double width = 0.0;
       double length= 0.0;
       String type = "";

       while (parser.curChar() != '}')
          {
          String key = parser.parseString();
          parser.expect(':');
          if      ("type".equals(key))   { type =  parser.parseString(); }
          else if ("vid".equals(key))    { parser.parseInt();      }
          else if ("width".equals(key))  { width = parser.parseDouble(); }
          else if ("length".equals(key)) { length= parser.parseDouble(); }
          else System.out.println("for element type " + type + " ignoring '"+key+"'");
          parser.expectCommaOr('}');
          }
       parser.expect('}');
       // Type arrow gives an Arrow and dash gives a Dash; any other type, including a missing one,
       // is reported through throwParseException.
       if      ("arrow".equals(type))   return new Arrow(length, width);
       else if ("dash".equals(type))    return new Dash(length, width);
       else
          {
          parser.throwParseException("unrecognized arrow type '" + type + "'");
          return null;
          }
       }

    protected void writeArrows(DraftDocumentWriter context) throws IOException
       {
       writeArrow(context,"arrow1",m_Arrow1);
       writeArrow(context,"arrow2",m_Arrow2);
       }

   protected void writeArrow(DraftDocumentWriter writer, String key, Arrow arrow) throws IOException
       {
       // A null arrow writes nothing, key included, so an absent end stays absent when the shape
       // is read back.
       if (arrow!= null)
           {
           writer.key(key);
             arrow.writeArrow(writer);
           }
       }

    @Override
    public void validateValues()
      {
      super.validateValues();
      if (m_Arrow1 != null) m_Arrow1.validate(this);
      if (m_Arrow2 != null) m_Arrow2.validate(this);
      }

    @Override
    public void validate(ShapeSpace space)
       {
       super.validate(space);
       }

    @Override
    public void paint2(Graphics2D g2, RenderContext hints)
      {
      super.paint2(g2, hints);
      // An arrow whose polygon has not been cached yet is skipped; cached ones are both filled and
      // outlined.
      if (m_Arrow1 != null && m_Arrow1.m_Arrow != null)
         {
         g2.fill(m_Arrow1.m_Arrow);
         g2.draw(m_Arrow1.m_Arrow);
         }
      if (m_Arrow2 != null && m_Arrow2.m_Arrow != null)
         {
         g2.fill(m_Arrow2.m_Arrow);
         g2.draw(m_Arrow2.m_Arrow);
         }
      }

   public Arrow getArrow1()
      {
      return m_Arrow1;
      }

   public Arrow getArrow2()
      {
      return m_Arrow2;
      }

   public ArrowedShape(LineStyle pen)
       {
       super(pen);
       }

   public void setArrow1(Arrow arrow)
       {
       m_Arrow1=arrow;
       shapeChanged();
       }

    public void setArrow2(Arrow arrow)
       {
       m_Arrow2=arrow;
       shapeChanged();
       }
   }

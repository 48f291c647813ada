/*
 * Base class for drawable shapes that carry a line style and a cached AWT shape used for painting.
 * Subclasses supply getShape and may build m_ShapeCache in cacheIt. shapeChanged discards and
 * rebuilds that cache and takes the bounding box from it, and paint2 rebuilds it lazily if it is
 * still null. The static helpers flatten a path into straight lines, which explode turns into one
 * polyline.
 */
package tallaVan.e2;

import geomath.GeoMath;

import tallaVan.DraftDocument;
import tallaVan.RenderContext;
import tallaVan.ShapeInterface;
import tallaVan.json.DraftDocumentWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

public abstract class PrimitiveShape extends DraftShape implements Cloneable, ShapeInterface
{static final long serialVersionUID=0x0001L;

	/**
	 * Transient, so it is not serialized; null means cacheIt must rebuild it, and clone resets it
	 * so the copy does not share this shape's cached geometry.
	 */
	protected transient Shape m_ShapeCache;

	protected LineStyle m_LineStyle=new LineStyle("");
	
	protected boolean m_Printable=true;

	
	public PrimitiveShape()
	{}

	public void moveToSpace(ShapeSpace space)
	{super.moveToSpace(space);
	}

	public void updateLUTs(DraftDocumentWriter writer)
	{super.updateLUTs(writer);
	writer.put(m_LineStyle);
	}
	
	/**
	 * Flatness, in path units, below which a curve piece is treated as straight.
	 */
	private static final double flatness=0.1;
	/**
	 * Recursively halves the curve until a piece's flatness is below 0.1, then adds that piece's
	 * chord from its start to its end point to lst (skipped when lst is null) and returns the
	 * chord length, so the sum approximates the arc length. For a straight cubic from (0,0) to
	 * (3,4) the flatness is 0, giving one line and a return of 5.
	 */
	public static double subdivide(LinkedList<GeoMath.Line> lst,CubicCurve2D c)
	{if(c.getFlatness()<flatness)
	 {if(lst!=null)lst.add(new GeoMath.Line(c.getX1(),c.getY1(),c.getX2(),c.getY2()));
	  double x=c.getX1()-c.getX2();
	  double y=c.getY1()-c.getY2();
	  return Math.sqrt(x*x+y*y);
	 }
	 else
	 {CubicCurve2D s1=new CubicCurve2D.Double();
	  CubicCurve2D s2=new CubicCurve2D.Double();
	  c.subdivide(s1,s2);
	  return subdivide(lst,s1)+subdivide(lst,s2);	
	 }
	}
	public static double subdivide(LinkedList<GeoMath.Line> lst,QuadCurve2D c)
	{if(c.getFlatness()<flatness)
	 {if(lst!=null)lst.add(new GeoMath.Line(c.getX1(),c.getY1(),c.getX2(),c.getY2()));
	  double x=c.getX1()-c.getX2();
	  double y=c.getY1()-c.getY2();
	  return Math.sqrt(x*x+y*y);
	 }
	 else
	 {QuadCurve2D s1=new QuadCurve2D.Double();
	  QuadCurve2D s2=new QuadCurve2D.Double();
	  c.subdivide(s1,s2);
	  return subdivide(lst,s1)+subdivide(lst,s2);	
	 }
	}

	/**
	 * Keeps the current point in x and y so each segment starts where the previous one ended;
	 * lines are added unchanged and curves are flattened through subdivide.
	 */
	public static void convertToLineSegments(LinkedList<GeoMath.Line> lst,PathIterator i)
    {double x=0;
     double y=0;
	 while(!i.isDone())
	 {double p[]=new double[6];
      int seg=i.currentSegment(p);
      switch(seg)
      {case PathIterator.SEG_MOVETO: 
       x=p[0];
       y=p[1];
       break;
      case PathIterator.SEG_LINETO:
       lst.add(new GeoMath.Line(x,y,p[0],p[1]));
       x=p[0];
       y=p[1];
       break;
      case PathIterator.SEG_QUADTO:
	   subdivide(lst,new QuadCurve2D.Double(x,y,p[0],p[1],p[2],p[3]));
	   x=p[2];
	   y=p[3];
	   break;
      case PathIterator.SEG_CUBICTO:
	   subdivide(lst,new CubicCurve2D.Double(x,y,p[0],p[1],p[2],p[3],p[4],p[5]));
	   x=p[4];
	   y=p[5];
	   break;
      }
      i.next();
     }	
    }
	
	public LinkedList<GeoMath.Line> asLineSegments()
    {LinkedList<GeoMath.Line> lst=new LinkedList<GeoMath.Line>();
     Shape shape=getShape();
     if(shape!=null)
     {convertToLineSegments(lst,shape.getPathIterator(null));
     }
     return lst;	
    }
	
	public boolean canExplode()
	{return true;
	}
	/**
	 * Replaces this shape with one LineShape in the same style, inserted just after it and
	 * selected. The polyline starts at the first line's start and then takes each line's end, so a
	 * move inside the path becomes a straight joining edge.
	 */
	public void explode(DraftDocument doc)
	{LinkedList<GeoMath.Line> lst=asLineSegments();
	 if(lst.isEmpty())return;
	 int n=lst.size()-1;
	 LineShape nl=new LineShape(getLineStyle());
	 nl.addPoint(lst.getFirst().getP1());
	 for(GeoMath.Line l:lst)
	 {nl.addPoint(l.getP2());
	 }
	 doc.insertAfter(nl,this,null);
	 doc.remove(this);
	 doc.getSelection().add(nl);
	}
	
	/**
	 * Reference marks must have no style and hatched areas are skipped; any other shape whose
	 * style is not in its space gets the space's style, or a new style named Lost Style when it
	 * had none.
	 */
	public void checkAndFixIntegrity(ShapeSpace space)
	{super.checkAndFixIntegrity(space);
	 if(this instanceof ReferenceMark)
	 {if(m_LineStyle!=null)
	  {System.out.println("Integrity (7) "+this+".m_LineStyle was "+m_LineStyle+" fixed to "+null);
	   m_LineStyle=null;	  
	  }
	 }
	 else if(this instanceof HatchedArea){}
	 else if(!m_Space.contains(m_LineStyle))
	 {if(m_LineStyle==null)
	  {m_LineStyle=new LineStyle("Lost Style");
	   System.out.println("Integrity (5) "+this+".m_LineStyle was null fixed to "+m_LineStyle);
	  }
	  else
	  {m_LineStyle=m_Space.getLineStyle(m_LineStyle);
	   System.out.println("Integrity (6) "+this+".m_LineStyle was not in m_Space fixed by inserting line style");
	  }
	  
	 }
	}
	
	public void validate(ShapeSpace space)
	{super.validate(space);
	 Assert.ASSERT(m_LineStyle!=null);
	 if(m_Space!=null)
	 {Assert.ASSERT(m_Space.contains(m_LineStyle));
	 }
	}
	
	public void setPrintable(boolean printable)
	{m_Printable=printable;
	}
	
	/**
	 * Only appends attributes to an element whose opening tag the caller has started and will
	 * close.
	 */
	public void writeXMLoutput(PrintWriter out,String tab)
   {super.writeXMLoutput(out,tab);
	if(m_LineStyle!=null)out.print(" linestyle='"+m_LineStyle.getName()+"'");
	out.print(" printable='"+m_Printable+"'");
   }

	public void beInSpace(ShapeSpace space,Layer layer)
	{super.beInSpace(space,layer);
	 aboutToChange();
	 // Swaps in the space's own style instance, so shapes share the style objects of the space
	 // they live in.
	 m_LineStyle=space.getLineStyle(m_LineStyle);
	 hasChanged();
	}
	public void popuplateRightClickMenu(DraftDocument document,JPopupMenu menu,Hashtable menuitems)
	{super.popuplateRightClickMenu(document,menu,menuitems);
	 // menuitems records menus already added, so when several shapes fill one menu the line styles
	 // menu appears only once.
	 if(!menuitems.containsKey(document.m_LineStylesMenu))
	 {menuitems.put(document.m_LineStylesMenu,this);
	  menu.add(document.m_LineStylesMenu);
	 }		
	}

	/**
	 * The bounds are left unchanged when cacheIt builds no cache. Example: cache bounds at (2,3),
	 * size 4 by 5, give min (2,3) and max (6,8).
	 */
	public void shapeChanged()
	{super.shapeChanged();
	 m_ShapeCache=null;
	 cacheIt();
	 if(m_ShapeCache!=null)
	 {Rectangle2D r=m_ShapeCache.getBounds2D();
	  m_MinX=r.getX();
	  m_MinY=r.getY();
	  m_MaxX=m_MinX+r.getWidth();
	  m_MaxY=m_MinY+r.getHeight();
	 }
	}

    protected PrimitiveShape(LineStyle _lineStyle)
    {m_LineStyle=_lineStyle;
    }

    public LineStyle getLineStyle()
    {return m_LineStyle;
    }

    public void setLineStyle(LineStyle _lineStyle)
    {aboutToChange();
     m_LineStyle=_lineStyle;
     // Runs after the new style is set so the rebuilt cache and bounds reflect it.
     shapeChanged();
     hasChanged();
    }

    public Object clone()	
    {PrimitiveShape c=(PrimitiveShape)super.clone();
     c.m_ShapeCache=null;
     return c;
    }

	/**
	 * Hook for subclasses; the default builds nothing, and with no cache paint2 draws nothing.
	 */
	protected void cacheIt(){}

	protected void paint2(Graphics2D g2,RenderContext hints)
	{if(hints.m_Printing && !m_Printable){return;}
	 if(m_ShapeCache==null)cacheIt();
	 
	 Color c=null;
	 if(hints.m_Active){c=hints.m_Color;}
	 else {c=Color.lightGray;}
	 
	 if(hints.m_Hilite){m_LineStyle.setHiliteStyle(g2,c);}
	 else {m_LineStyle.configureGraphicsLineStyle(g2);}
	 
	 if(c!=null){g2.setColor(c);}

	 // In one-pixel mode or with a zero-width style the cache is stroked as a thin line; otherwise
	 // its interior is filled.
	 if(m_ShapeCache!=null)
	 {if(LineStyle.m_OnepixelWidth || m_LineStyle.hasZeroWidth())
      {g2.draw(m_ShapeCache);
      }
      else
      {g2.fill(m_ShapeCache);
      }
	 }
	}

	public Point[] intersect(PrimitiveShape shape)
	{return null;
	}

	public String getInfo(DraftDocument document,boolean verbose)
	{if(verbose && m_LineStyle!=null)
	 {return super.getInfo(document,verbose)+"Style "+m_LineStyle.getName()+"\n";
	 }
	 return super.getInfo(document,verbose);
	}
	
    /** the geometric path of the shape, unstroked */
    public abstract Shape getShape();

    private static BasicStroke m_OutlineStroke=new BasicStroke();
    public Shape getOutline()
    {return m_OutlineStroke.createStrokedShape(getShape());
    }
    
    public void clearAllCaches()
    {super.clearAllCaches();
     m_ShapeCache=null;
    }

}

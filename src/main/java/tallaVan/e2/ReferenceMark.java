/*
 * A non-printable point marker that holds one position and has no line style and no geometric
 * path. It paints an icon at that position in screen space, so zooming does not scale it. Its
 * bounds are a 2-unit square around the point, and both of its handles are that position. It is
 * saved as JSON with vid, layer, point and istemp keys, which parse reads back.
 */
package tallaVan.e2;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.icons.Icons;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintWriter;

public final class ReferenceMark extends PrimitiveShape
{static final long serialVersionUID=0x0002L;
  
 private Point2d m_Position=new Point2d();
 private boolean m_Temporary=false;
 
 private static AffineTransform m_UnityMatirx=new AffineTransform();
 
 private static ColoredImage m_Icon=new ColoredImage(Icons.class.getResourceAsStream("refmarkicon.gif"));

 /**
  * Opens the refmark element and lets the superclass append its attributes; linestyle is left out
  * while the style is null. The position is then written as a child indented three spaces further.
  */
 public void writeXMLoutput(PrintWriter out,String tab)
 {out.print(tab+"<refmark");
  tab=tab+"   ";
  super.writeXMLoutput(out,tab);
  out.print(" temporary='"+m_Temporary+"'");
  out.println(">");
  writeXMLoutput_Point2d(out,tab,"position",m_Position);
  out.println(tab+"</refmark>");
 }
 
 /**
  * A null style is what checkAndFixIntegrity requires for reference marks.
  */
 public ReferenceMark()
 {super(null);}
 
 public boolean isTemp(){return m_Temporary;}
 public Point2d getPoint()
 {return m_Position;
 }

 public Point2d getCenter(Point2d hint)
 {return m_Position;
 }
   
 public ReferenceMark(Point2d p,boolean temp)
 {super(null);
  m_Position=new Point2d(p);
  m_Printable=false;
  m_Temporary=temp;
  shapeChanged();
 }
 
 public Point2d getPos()
 {return m_Position;
 }

 /**
  * Maps the position through the current transform and draws the icon under an identity transform,
  * offset by 8 pixels in each direction. It then restores the saved transform.
  */
 public void paint2(Graphics2D g2,RenderContext hints)
 {if(hints.m_Printing)return;
  AffineTransform save=g2.getTransform();
  Point2D tp=save.transform(new Point2D.Double(m_Position.x,m_Position.y),null);
  g2.setTransform(m_UnityMatirx);
  g2.drawImage(m_Icon.getImage(),Transform2d.getTranslateInstance(tp.getX()-8,tp.getY()-8),null);
  g2.setTransform(save);
 }

 /**
  * getShape is null, so the superclass leaves the bounds alone and they are set here. Example:
  * position (10,5) gives x from 9 to 11 and y from 4 to 6.
  */
 public void shapeChanged()
 {super.shapeChanged();
  double w=1;
  m_MinX=m_Position.x-w;
  m_MaxX=m_Position.x+w;
  m_MinY=m_Position.y-w;
  m_MaxY=m_Position.y+w;
 }

 public void setHandles(Point2d[] handles,int handle)
 {aboutToChange();
  // A negative handle index falls back to the first handle.
  if(handle<0)handle=0;
  m_Position=new Point2d(handles[handle]);
  shapeChanged();
  hasChanged();
 }
	
 public Point2d[] getHandles()
 {Point2d t[]=new Point2d[2];
  t[0]=m_Position;
  t[1]=m_Position;
  return t;
 }

 public Point2d snapToPoint(SnapMode mode,Point2d snapAt,CoordinateSystem cs,boolean selected,ColoredImage icon[])
 {return cs.toUCS(m_Position);
 }
	
 /**
  * Both corners are the one transformed point, so the result has zero width and height.
  */
 public Rectangle2d getExtents(Transform2d tform,boolean visual)
 {Point2d tp=tform.transform(m_Position,null);
  double tx1=tp.x;
  double ty1=tp.y;
  double tx2=tp.x;
  double ty2=tp.y;
  double x=Math.min(tx1,tx2);
  double y=Math.min(ty1,ty2);
  double w=Math.max(tx1,tx2)-x;
  double h=Math.max(ty1,ty2)-y;
  return new Rectangle2d(x,y,x+w,y+h);
 }

 public String getName()
 {return "Ref Point";
 }

 public void transform(Transform2d tform,TransformMode mode,boolean transformSubgroups,boolean quick)
 {if(quick==false){aboutToChange();}
  m_Position=tform.transform(m_Position);
  shapeChanged();
  if(quick==false){hasChanged();}
 }
	
 public String getInfo(DraftDocument document,boolean verbose)
 {if(verbose)
  {return super.getInfo(document,verbose)+"Position "+formatPosition(document,m_Position)+"\n";
  }
  return "P "+formatPosition(document,m_Position)+"\n";	
 }

 public Shape getShape()
 {return null;
 }

 public Shape getOutline()
 {double r=.001;
  return new Rectangle2D.Double(m_Position.x-r,m_Position.y-r,r*2,r*2);
 }
 
 public boolean parse(String key,DraftDocumentReader parser)
 throws IOException
{if(super.parse(key,parser)){return true;}
 boolean ok=true;
 // The version number is read only to consume it; its value is not used.
 if("vid".equals(key))
 {parser.parseLong();
 }
 else if("layer".equals(key))
 {m_Layer=parser.parseLayerRef();
 }
 else if("point".equals(key))
 {m_Position=parser.parsePoint2d();
 }
 else if("istemp".equals(key))
 {m_Temporary=parser.parseBoolean();
 }
 else
 {ok=false;
 }
 return ok;
}   
 
 public void write(DraftDocumentWriter writer)
 throws IOException
{writer.object();
 writer.key("type").value("point");
 writer.key("vid").value(2.0);
 writer.key("layer").value(m_Layer);
 writer.key("point");
 writer.value(m_Position);
 writer.key("istemp").value(m_Temporary);
 writer.endObject();
}
 
	
}

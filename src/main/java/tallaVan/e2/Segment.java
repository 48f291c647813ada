/*
 * One node of a path: a coordinate pair with a segment type. In JSON it is a three-element array
 * of type name, x and y, and parse and write map the same five names to SegmentType values.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.io.IOException;

public final class Segment
{static final long serialVersionUID=0x0001L;

 double x;
 double y;

 SegmentType type;

 public Segment(Segment p)
 {x=p.x;y=p.y;type=p.type;
 }
 
 public Segment(Point2d p,SegmentType tpy)
 {x=p.x;y=p.y;type=tpy;
 }

 public Segment(double x,double y,SegmentType tpy)
 {this.x=x;this.y=y;type=tpy;
 }

 public Point2d asPoint2d()
 {return new Point2d(x,y);
 }

 public Segment()
 {}

 public boolean parse(DraftDocumentReader parser)
   throws IOException
{parser.expect('[');
 String tpy=parser.parseString();
 parser.expect(',');
 x=parser.parseDouble();
 parser.expect(',');
 y=parser.parseDouble();
 parser.expect(']');
 // The whole array is consumed before the name is checked, so an unknown name leaves the reader
 // past the array, with type null and false returned.
 type=null;
 if("point".equals(tpy)){type=SegmentType.CONTROL_POINT;}
 else if("cubic".equals(tpy)){type=SegmentType.CUBIC_SEGMENT;}
 else if("linear".equals(tpy)){type=SegmentType.LINEAR_SEGMENT;}
 else if("quadratic".equals(tpy)){type=SegmentType.QUADRATIC_SEGMENT;}
 else if("spline".equals(tpy)){type=SegmentType.SPLINE_SEGMENT;}
 if(type==null)
 {System.out.println("spline segment type '"+tpy+" ignoring");
  return false;
 }
 return true;
}   

 public void write(DraftDocumentWriter writer)
   throws IOException
{writer.array();
 String tpy;
 switch(type)
 {case CONTROL_POINT:tpy="point";break;
  case CUBIC_SEGMENT:tpy="cubic";break;
  case LINEAR_SEGMENT:tpy="linear";break;
  case QUADRATIC_SEGMENT:tpy="quadratic";break;
  case SPLINE_SEGMENT:tpy="spline";break;
  // Unreachable for the five mapped types; a null type throws NullPointerException at the switch
  // instead.
  default:throw new IllegalArgumentException("Bad Segment.type "+type);
 }
 writer.value(tpy);
 writer.value(x);
 writer.value(y);
 writer.endArray();
}

}

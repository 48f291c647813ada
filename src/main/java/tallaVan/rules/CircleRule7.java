package tallaVan.rules;

import geomath.GeoMath;
import geomath.GeoMath.Circle;
import geomath.GeoMath.Line;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

public class CircleRule7 extends CircleRule implements ArgTypes
{
	
	public CircleRule7(boolean asGuide)
	{
		super(asGuide);
	}
	

	/**
		*fillet arc 2             fillet arc 2
		*       |                      |
	*    -5-+----*               ----+-*
	*  -3  5                     -4  -6  
	*   fillet                    fillet          
		* arc 1                   arc 1        
		*    -7+---*             -7+---*      
	*  -1  7     5                     5
		*    ----+                       -------*
		*    fillet                      fillet arc 2        
		*    line                       
		*                   
		*                   
		*      
		*/

	public static Point2d solveCircleCenter(Point2d p1,double r1,
                                            Point2d p2,double r2,int i)
	{	//-oo< x <+oo
		// tangent to three objects
		// 0. attraction point line first end
		// 1. attraction point line second end
		// 2. attraction point to circle p2,r2
		// 3. attraction point to circle p1,r1
		// select 1 solution for each of 8 disposition of three objects
		// (smallest distance from attraction points to the selected solution)
		// i - identifies disposition in 0..7

		//swap ends for p1
		if((i&0x1)!=0) r1 = -r1;
		//swap ends for p2
		if((i&0x2)!=0) r2 = -r2;
		
		double k = ((i&0x4)!=0)? -2 : 2;
	
		double x1 = 0.0;
		double y1 = p1.y;
		
		double x2 = p2.x-p1.x;
		double y2 = p2.y;
	
		double r12 = r1*r1;
		double r13 = r12*r1;
		double r22 = r2*r2;
		double r23 = r22*r2;
	
		double x12 = x1*x1;
		double x13 = x12*x1;
		double x22 = x2*x2;
		double x23 = x22*x2;
	
		double y12 = y1*y1;
		double y13 = y12*y1;
		double y22 = y2*y2;
		double y23 = y22*y2;
	
		double t1 = 1.0/(2*(y2+r2-y1-r1));
		double t2 = -2*x2*y1 -2*x2*r1;
		double t3 = 2*y2*r12*r2 -2*y12*y22 + y23*y1 +y23*r1 -
                y1*r12*y2 -y1*r12*r2 -2*y1*y22*r1 +
                2*y1*r22*r1 +r1*y12*y2 +r1*y12*r2 +
                r2*x22*y1 +r2*y22*y1 +r2*x22*r1 - r23*y1 +
                   2*r12*r22 - r23*r1 + y13*y2 + y13*r2 -
                   r13*y2 - r13*r2 + y2*x22*y1 + y2*x22*r1 -
                   y2*r22*y1 - y2*r22*r1 - 2*y2*y12*r2 + r2*y22*r1;

		double x = t1*(t2+k*Math.sqrt(t3));
		double y = (x*x+y12-r12)/(2*(r1+y1));
		
		return new Point2d(x+p1.x,y);
	}
	
	public double tangentPointDistance(Point2d qp,Point2d p,double r,Point2d p1,Point2d p2)
		{
		Line l1 = new Line(p1,p2);
		Line l2 = new Line(p,p.add(GeoMath.orthoVector(p2.substract(p1))));
		Point2d [] px = GeoMath.intersect(l1,l2);
	
		double d=Double.MAX_VALUE;
		try { d=Math.min(d,qp.distance(px[0])); } catch (Exception e) {}
	
		return d;
	}
	
	public double tangentPointDistance(Point2d qp,Point2d p1,double r1,Point2d p2,double r2)
	{
	//qp the nearest tangent point candidate
	//p1 center of circle 1
	//r1 radius of circle 1
	//p2 center of circle 2
	//r2 radius of circle 2
		Line l=new Line(p1,p2);
		Circle c=new Circle(p1.x,p1.y,r1);
		Point2d [] px = GeoMath.intersect(l,c);
	
		double d=Double.MAX_VALUE;
		try
		{
			d=Math.min(d,qp.distance(px[0]));
			d=Math.min(d,qp.distance(px[1]));
		}
		catch (Exception e) {}
	
		return d;
	}
	
	public Circle solveTangentToTwoCirclesAndLine(Point2d q1,Line line,Point2d q2,
													Point2d p1,double r1,
												    Point2d q3,Point2d p2,double r2)
	{
	//q1..n-the nearest tangent point candidates
	
		Point2d lp1 = line.getP1();
		Point2d lp2 = line.getP2();
	
		//transform to local coordinates
		Transform2d T= TransformFactory.getTranslateInstance(-lp1.x,-lp1.y);
		T.preConcatenate(TransformFactory.getRotateInstance(-GeoMath.angle(lp1,lp2)));
	
		double [] s = new double[8];
		Point2d [] pc = new Point2d[8];
		double [] rc = new double[8];
	
		for(int i=0;i<8;i++)
		{
			Point2d p=solveCircleCenter(T.transform(p1),r1,T.transform(p2),r2,i);
			
			//transform to global coordinates
			Transform2d iT = (Transform2d)T.createInverse();
			double r=Math.abs(p.y);
			p=iT.transform(p);
	
			pc[i]=p;
			rc[i]=r;
		 
			s[i] =  tangentPointDistance(q1,p,r,lp1,lp2) +
				tangentPointDistance(q2,p,r,p1,r1) +
				tangentPointDistance(q3,p,r,p2,r2);
		}
		
		//select circle minimizing sum of distances from tangent point candidates
		//to candidate solutions
		int j=-1;
		for(int i=0;i<8;i++)
		{
			if (j<0 || Double.isNaN(s[j]) || (s[i]<s[j])) 	j=i;
		}
	
		//return selected solution
		return new Circle(pc[j].x,pc[j].y,rc[j]);
	}
	
	protected void createTangetCircle(boolean tentative,Circle nc)
	{
		CircleShape circle = new CircleShape(m_Document.getLineStyle());
		circle.set(nc.getCenter(),nc.getCenter().add(new Point2d(nc.getRadius(),0.0)));
		newShape = circle;
		if(tentative) return;
		insertShape(circle);
	}
}

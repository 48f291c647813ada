/*
 * Builds a chamfer, a straight cut across the corner where two picked lines meet. solve intersects
 * the two picked segments at cp and keeps one end of each segment. It then lets the mode set in
 * the fillet parameters dialog place the cut points cp1 and cp2. A tentative solve only keeps the
 * shapes so that paint can highlight them. A final solve inserts the chamfer after the first line
 * and can trim each segment back to its cut point.
 */
package tallaVan.rules;

import geomath.GeoMath;
import geomath.GeoMath.Line;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.RenderContext;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

public class ChamferRule1 extends DraftRule implements ArgTypes
{
	private Point2d	cp1;
	private Point2d	cp2;
	private LineShape	 line1;
	private LineShape	 line2;
	private LineShape chamfer;
	//local args
	protected RuleArgDetails details1 = new RuleArgDetails();
	protected RuleArgDetails details2 = new RuleArgDetails();
	
	@Override
	public void paint(Graphics2D g)
	{
		if(line1!=null) line1.paint(g,RenderContext.AS_HILITED,null);
		if(line2!=null) line2.paint(g,RenderContext.AS_HILITED,null);
		if(chamfer!=null) chamfer.paint(g,RenderContext.AS_HILITED,null);
	}
	
	/**
	 * Returns the end of l1 that survives. If one end lies on l2, the other end is returned. If
	 * both ends lie on the same side of l2, the end farther from cp is returned. Otherwise the end
	 * on the clue point's side of l2 is returned.
	 */
	private Point2d selectEnd(Line l1, Line l2, Point2d cp, Point2d clue)
	{
		Point2d p1 = l1.getP1();
		Point2d p2 = l1.getP2();
		
		int s1 = l2.side(p1);
		int s2 = l2.side(p2);
		
		if(s1==0) return(p2);
		if(s2==0) return(p1);
		
		if(s1==s2)
		{
			// on the same side
			return (cp.distance(p1)>cp.distance(p2))? p1 : p2;
		}
	
		return (l2.side(clue)==s1)? p1 : p2;
	}
	
	private void modeL1L2(Point2d p1, Point2d p2, Point2d cp)
	{
		cp1 = cp.add(GeoMath.vector(cp,p1,m_Document.m_FilletParametersDialog.getChamferLength1()));
		cp2 = cp.add(GeoMath.vector(cp,p2,m_Document.m_FilletParametersDialog.getChamferLength2()));
	}
	
	/**
	 * v1 and v2 are v turned by the dialog angle one way and then the other. The tip that lands on
	 * p2's side of the first line sets the direction of the cut from cp1. cp2 is where that cut
	 * meets the second line.
	 */
	private void modeAL(Point2d p1, Point2d p2, Point2d cp)
	{
		cp1 = cp.add(GeoMath.vector(cp,p1,m_Document.m_FilletParametersDialog.getChamferLength1()));
		double a = m_Document.m_FilletParametersDialog.getChamferAngle();
		double cos = Math.cos(a);
		double sin = Math.sin(a);
		
		Point2d  v = cp.substract(p1);
		Point2d  v1 = new Point2d( v.x*cos + v.y*sin, -v.x*sin  + v.y*cos);
		Point2d  v2 = new Point2d( v.x*cos - v.y*sin,  v.x*sin  + v.y*cos);
		
		Line l2 = new Line(p2,cp);
		Point2d sp1 = cp1.add(v1);
		Point2d sp2 = cp1.add(v2);
		
		Line l1 = new Line(p1,cp);
		Point2d sp = (l1.side(sp1)==l1.side(p2))?sp1:sp2;
		
		cp2 = GeoMath.intersect(l2,new Line(cp1,sp))[0];
			
	}
	
	/**
	 * beta is the dialog angle, or (π − alfa)/2 when symmetric. L is split into x and L − x, and
	 * sl1 and sl2 turn these into distances from cp. Example: alfa = π/2 in symmetric mode gives
	 * both sines ≈ 0.707 and x = L/2, so L = 10 puts both cut points about 7.07 from cp.
	 */
	private void modeLA(Point2d p1, Point2d p2, Point2d cp, boolean asym)
	{
		double alfa = GeoMath.angle(cp, p1, p2);
		double beta = (asym)? m_Document.m_FilletParametersDialog.getChamferAngle()
							:  (Math.PI - alfa)/2.0;
		double L = m_Document.m_FilletParametersDialog.getChamferLength();
		double sinB = Math.sin(Math.PI/2.0 - beta);
		double sinAB = Math.sin(alfa+beta - Math.PI/2.0);
		
		double x = L*sinB/(sinAB+sinB);
		double sl1 = x/sinB;
		double sl2 = (L-x)/sinAB;
		cp1 = cp.add(GeoMath.vector(cp,p1,sl1));
		cp2 = cp.add(GeoMath.vector(cp,p2,sl2));

	}
	
	@Override
	public void solve( boolean tentative)
	{
		line1 = solver.getArgLine(12, "pick first line", details1);
		line2 = solver.getArgLine(12, "second line",details2);
		solver.argsDone();
		
		// identify both connected segments
		int segment1 = line1.pickSegment(details1.point);
		int segment2 = line2.pickSegment(details2.point);
		
		Line l1 = line1.getSegment(segment1);
		Line l2 = line2.getSegment(segment2);
		Point2d [] pnts = GeoMath.intersect(l1,l2);
		// Without an intersection point there is no corner, so nothing is built.
		if(pnts==null) return;
		Point2d cp = pnts[0];
		Point2d p1 = selectEnd(l1,l2,cp,details1.point);
		Point2d p2 = selectEnd(l2,l1,cp,details2.point);
		
		switch(m_Document.m_FilletParametersDialog.getChamferMode())
		{
			case 0 :
				modeLA(p1,p2,cp,false);
				break;
				
			case 1 :
				modeLA(p1,p2,cp,true);
				break;
				
			case 2 :
				modeAL(p1,p2,cp);
				break;
			case 3 :
				modeL1L2(p1,p2,cp);
				break;
		}
		
				
		if(cp1==null || cp2==null) return;
		chamfer = new LineShape(line1.getLineStyle());
		chamfer.addPoint(cp1);
		chamfer.addPoint(cp2);
		
		// A tentative solve stops here, so the document is not changed and paint shows the
		// preview.
		if(tentative) return;
		m_Document.insertAfter(chamfer,line1, null);
		
		//disassemble line segments
		LineAssembler asm = new LineAssembler();
		// disassemble returns an offset that turns each shape's segment index into the assembler's
		// index. A line that was picked twice is disassembled only once.
		segment1 += asm.disassemble(line1);
		if(line1 != line2) segment2 += asm.disassemble(line2);
	
		// trim segments
		if(m_Document.m_FilletParametersDialog.getTrimFirst())
		{
			Line s = asm.getSegment(segment1);
			s.setP1(p1);
			s.setP2(cp1);
		}
		if(m_Document.m_FilletParametersDialog.getTrimSecond())
		{
			Line s = asm.getSegment(segment2);
			s.setP1(p2);
			s.setP2(cp2);
		}
		// reassemble result
		asm.reassemble(m_Document);
		m_Document.markDirty("Chamfer");
	    
	}

}

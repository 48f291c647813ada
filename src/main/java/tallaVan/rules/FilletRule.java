/*
 * Holds the shared state and trimming for fillet rules. A subclass fills in the picked shapes,
 * their segment indices and the fillet arc, then calls complete. complete inserts the fillet after
 * the first-ordered shape and trims both edges to meet it. Line shapes are split into segments by
 * one LineAssembler, trimmed and reassembled into the document, while arcs are reset in place.
 * While the rule runs, the picked shapes and the fillet are painted highlighted.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DraftDocument;
import tallaVan.DraftRule;
import tallaVan.RenderContext;
import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;

import java.awt.Graphics2D;

/**
 * Draw a fillet arc tangent to two edges.
 * The fillet parameters dialog sets the radius and which edges get trimmed.
 */
public class FilletRule extends DraftRule {

	/**
	 * details1.orderNo and details2.orderNo record pick order, and getShape uses them to map order
	 * to shape.
	 */
	protected PrimitiveShape shape1;
	protected RuleArgDetails details1 = new RuleArgDetails();
	/**
	 * This is the index of the picked segment; trim adds the assembler offset to it before use.
	 */
	protected int segment1;

	protected PrimitiveShape shape2;
	protected RuleArgDetails details2 = new RuleArgDetails();
	protected int segment2;

	protected ArcShape fillet;

	protected double r;

	static GeoMath.Line[] segs;

	@Override
	public void init() {
		super.init();
		shape1 = null;
		shape2 = null;
		fillet = null;
		r = m_Document.m_FilletParametersDialog.getFilletRadius();
	}

	@Override
	public void paint(Graphics2D g) {
		if(shape1 != null) {
			shape1.paint(g, RenderContext.AS_HILITED, null);
		}
		if(shape2 != null) {
			shape2.paint(g, RenderContext.AS_HILITED, null);
		}
		if(fillet != null) {
			fillet.paint(g, RenderContext.AS_HILITED, null);
		}
	}

	/**
	 * Resets the arc so it ends where it meets the fillet. The meeting point lies on the line
	 * through both centers, and b0 chooses the crossing nearer the arc center. That choice flips
	 * when the larger radius exceeds the distance between the centers.
	 */
	private static void trim(ArcShape arc, ArcShape farc, DraftDocument document) {
		Point2d fc = farc.getCenter();
		double fr = farc.getRadius();
		Point2d ac = arc.getCenter();
		double ar = arc.getRadius();
		
		Point2d[] pnts = GeoMath.intersect( new GeoMath.Line(ac,fc), farc.asGeoMathCircle());
		
		// get overlapping intersection 
		boolean b0 = ac.distance(pnts[0])<ac.distance(pnts[1]); 
		b0 ^= Math.max(ar, fr) > fc.distance(ac);
		Point2d p = b0 ? pnts[0] : pnts[1];
		
		double fa = farc.getAngle();
		double fd = farc.getArcAngle();
		Point2d r1 = GeoMath.vector(fa, fr);
		Point2d r2 = GeoMath.vector(fa+fd, fr);
		Point2d tv;
		// test endpoint vicinity
		if( p.distance(fc.add(r1)) < p.distance(fc.add(r2))) {
			tv = GeoMath.tangent_vector(r1, -fd);
		} else {
			tv = GeoMath.tangent_vector(r2, fd);
		}
		
		Point2d r = p.substract(ac);
		double ad = arc.getArcAngle();
		double aa = arc.getAngle();
		Point2d at = GeoMath.tangent_vector(r, ad);
		double pa = GeoMath.angle(ac,p);
		// If the arc's tangent at p is not along tv, the arc keeps its start and now ends at p.
		// Otherwise it starts from its old end, aa+ad, and runs back to p in the opposite sense.
		if(!GeoMath.paradir(at, tv)) {
			arc.set(ac,ar, aa,GeoMath.arcAngle(aa, pa, ad>0));
		} else {
			arc.set(ac,ar, aa+ad,GeoMath.arcAngle(aa+ad,pa,ad<0));
		}		
	}
	
	/**
	 * Cuts or extends segment si at p, the foot of the perpendicular dropped from the fillet
	 * center.
	 */
	private static void trim(LineAssembler asm, int si, ArcShape farc, DraftDocument document) {
		GeoMath.Line s = asm.getSegment(si); 
		Point2d p1 = s.getP1();
		Point2d p2 = s.getP2();
		Point2d cp = farc.getCenter();

		GeoMath.Line cl = new GeoMath.Line( cp, cp.add(GeoMath.orthoVector( p2.substract( p1 ))));
		Point2d p = GeoMath.intersect(cl, new GeoMath.Line(p1, p2))[0];

		int ts1 = cl.side(p1);
		int ts2 = cl.side(p2);

		// If both ends lie strictly on one side of the perpendicular, the end nearer p moves to p.
		// For example, segment (0,0)-(10,0) with the center at (12,3) becomes (0,0)-(12,0).
		if(ts1==ts2 && ts1 != 0) {
			if(p.distance(p1) < p.distance(p2)) {
				s.setP1(p); s.setP2(p2);
			} else {
				s.setP1(p1); s.setP2(p);
			}
		} else {
			// Otherwise p lies within the segment, and the fillet's tangent at its end nearest p
			// decides which part remains.
			Point2d v1 = p1.substract(p);
			
			double a = farc.getAngle();
			double d = farc.getArcAngle();
			double r = farc.getRadius();
			
			Point2d r1 = GeoMath.vector(a, r);
			Point2d fp1 = cp.add(r1);
			Point2d r2 = GeoMath.vector(a+d, r);
			Point2d fp2 = cp.add(r2);
			
			Point2d tv;
			// test endpoint vicinity
			if( p.distance_sqr(fp1) < p.distance_sqr(fp2)) {
				tv = GeoMath.tangent_vector(r1, d);
			} else {
				tv = GeoMath.tangent_vector(r2, -d);
			}
			
			// trim second point
			if( !GeoMath.paradir(tv, v1)) {
				s.setP1(p1); s.setP2(p);
			} else {
				s.setP1(p); s.setP2(p2);
			}
		}
	}
	
	/**
	 * Line shapes are trimmed through the assembler and arcs directly; other shape types are left
	 * unchanged.
	 */
	private void trim(LineAssembler asm, DraftShape shape, int segment, ArcShape fillet, DraftDocument document) {
		if(shape instanceof LineShape) {
			trim(asm, segment, fillet, document);
		}
		if(shape instanceof ArcShape) {
			trim((ArcShape)shape, fillet, document);
		}
	}

	/**
	 * Both lines go into one assembler, and disassemble returns an offset that is added to the
	 * picked segment index. When both picks are the same line, it is disassembled once. Each edge
	 * is trimmed only if its dialog flag is set, and reassemble then writes the lines back.
	 */
	private void trim(DraftShape shape1, DraftShape shape2, ArcShape fillet, DraftDocument document) {
		LineAssembler asm = new LineAssembler();
		if(shape1 instanceof LineShape) {
			segment1 += asm.disassemble( (LineShape) shape1 );
		}
		if(shape2 instanceof LineShape && (shape1 != shape2)) {
			segment2 += asm.disassemble( (LineShape) shape2 );
		}
		if(document.m_FilletParametersDialog.getTrimFirst()) trim(asm, shape1, segment1, fillet, document);
		if(document.m_FilletParametersDialog.getTrimSecond()) trim(asm, shape2, segment2, fillet, document);
		asm.reassemble(document);
	}

	/**
	 * The fillet takes the line style of the first-ordered shape.
	 */
	protected ArcShape newFillet() {
		return new ArcShape(getShape(1).getLineStyle());
	}
	/**
	 * Returns the shape whose pick order equals i, or null if neither matches.
	 */
	protected PrimitiveShape getShape(int i) {
		if(details1.orderNo == i) return shape1;
		if(details2.orderNo == i) return shape2;
		return null;
	}

	/**
	 * A tentative call inserts nothing. Otherwise the fillet is inserted after the first-ordered
	 * shape, and then both edges are trimmed.
	 */
	protected void complete(boolean tentative) {
		if(tentative) return;
		
		m_Document.insertAfter(fillet, getShape(1),null);

		trim( getShape(1), getShape(2), fillet, m_Document);
		m_Document.markDirty("Fillet");
	}


}

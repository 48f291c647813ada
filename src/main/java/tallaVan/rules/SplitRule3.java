/*
 * Shared steps for rules that split a shape where it meets a second picked shape. details1 and
 * details2 are filled by the solver for each pick, and getPickPoint finds a pick by the order it
 * was entered. splitLine, splitArc and splitCircle compute the pieces, show feedback through
 * setFeedback, and change the document only when the call is not tentative.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

public class SplitRule3 extends SplitRule {

	/**
	 * Passed to the solver so each pick's point, segment and order number are filled in.
	 */
	protected RuleArgDetails details1 = new RuleArgDetails();
	protected RuleArgDetails details2 = new RuleArgDetails();

	protected SplitRule3(boolean split) {
		super(split);
	}

	/**
	 * Returns the point of the pick entered in position i, or null if neither pick has that order
	 * number.
	 */
	protected Point2d getPickPoint(int i) {
		if(details1.orderNo == i)
			return details1.point;
		else if(details2.orderNo == i)
			return details2.point;
		else
			return null;

	}

	/**
	 * The circle is replaced by an arc of one full turn starting at splitAt's angle, so the
	 * outline stays the same but gains ends at splitAt; the circle is removed before the arc is
	 * inserted.
	 */
	public void splitCircle(boolean tentative,CircleShape circle,Point2d splitAt,RuleArgDetails splitDetails) {
		Point2d clue = splitDetails.point;
		setFeedback(splitAt,null);
		if(!tentative)   {
			ArcShape newarc = new ArcShape(circle.getLineStyle());
			double a = GeoMath.angle(circle.getCenter(),splitAt);
			newarc.set(circle.getCenter(),circle.getRadius(),a,2*Math.PI);
			m_Document.remove(circle);
			m_Document.insertNewShape("Split",newarc);
		}
	}

	/*
	* splitAt is a point on the line.
	* segment     = line segment selected
	*/

	public void splitLine(boolean tentative,LineShape ol,int segment,Point2d splitAt,Point2d clue) {

		GeoMath.Line ls = ol.getSegment(segment);

		Point2d p1 = ls.getP1();
		Point2d p2 = ls.getP2();

		// l is perpendicular to the segment through splitAt, dividing the segment into the part
		// toward p1 and the part toward p2.
		GeoMath.Line l = GeoMath.orthoLine(splitAt,p2.substract(p1));

		// A pick on p1's side gives use 2, measuring from p2; otherwise use 1 measures from p1.
		int use = l.side(p1) == l.side(clue) ? 2 : 1;

		double length = use == 1 ? p1.distance(splitAt) : p2.distance(splitAt);

		Point2d pnts[] = GeoMath.split(p1,p2,splitAt,length,use);

		setFeedback(pnts[1],pnts[2]);


		if(!tentative)   {

			LineAssembler asm = new LineAssembler();
			// disassemble breaks the line into separate segments and returns an offset that moves
			// segment to the same segment in the assembler.
			segment += asm.disassemble(ol);

			GeoMath.Line seg = asm.getSegment(segment);

			// The chosen segment now runs from pnts[0] to pnts[1]; in split mode pnts[1] to
			// pnts[2] is added as its own segment before the assembler rebuilds the shapes.
			seg.setP1(pnts[0]);
			seg.setP2(pnts[1]);

			if(split) {
				asm.addSegment(new GeoMath.Line(pnts[1],pnts[2]));
			}

			asm.reassemble(m_Document);
			m_Document.markDirty("Split");

		}

	}

	protected void splitArc(boolean tentative,ArcShape arc,Point2d splitAt,Point2d clue) {

		Point2d p = arc.getCenter();
		double r = arc.getRadius();
		double a = arc.getAngle();
		double d = arc.getArcAngle();

		double sp = GeoMath.angle(p,splitAt);

		// d1 is the sweep from the arc start to the split angle.
		double d1 = sp - a;

		// A split angle behind the start wraps by a full turn in the sweep's direction. Example in
		// degrees: a = 300, d = 120, split at 30 gives d1 = 30 - 300 + 360 = 90, so d2 = 30.
		if(
				(d > 0 && sp < a) ||
						(d < 0 && sp > a)
				)  {
			d1 += (d > 0 ? 2*Math.PI : -2*Math.PI);
		}

		// Note d = d1+d2

		double d2 = d - d1;
		// Piece one starts at a1 with sweep d1; piece two starts at a2 = a1 + d1, the split angle,
		// with sweep d2.
		double a1 = a;
		double a2 = a1+d1;

		// hack  ( to use the shuffle below)

		double e1 = a;
		// e1 and e2 are the arc's two ends; after any swap below, e2 is the far end of the piece
		// cut away and is shown as the second feedback point.
		double e2 = a + d;

		GeoMath.Line l = new GeoMath.Line(p,splitAt);

		// tp lies along the tangent at splitAt in the sweep's direction, so its side of the center
		// line marks the piece after the split point.
		Point2d tp = splitAt.add(GeoMath.tangent_vector(splitAt.substract(p),d));

		// side of the arc

		if(l.side(tp) != l.side(clue))  {

			// shuffle

			double swap;

			// The picked piece is always the one cut away: when the pick is before the split
			// point, the arc keeps the split-to-end part instead.
			swap = a1; a1 = a2; a2 = swap;
			swap = d1; d1 = d2; d2 = swap;
			swap = e1; e1 = e2; e2 = swap;

		}


		setFeedback(splitAt,p.add(GeoMath.vector(e2,r)));

		// split at splitAt

		if(!tentative)   {

			// The arc keeps piece one; in split mode piece two becomes a new arc with the same
			// style.
			arc.set(p,r,a1,d1);

			if(split)  {
				ArcShape newarc = new ArcShape(arc.getLineStyle());
				newarc.set(p,r,a2,d2);
				m_Document.insertNewShape("Split",newarc);
			} else {
				m_Document.markDirty("Trim");
			}

		}




	}


	protected void circleSplitByCircle(boolean tentative,CircleShape splitIt,CircleShape splitBy)  {



	}


	protected void circleSplitByArc(boolean tentative,CircleShape splitIt,ArcShape splitBy)  {


	}

	protected void circleSplitByLine(boolean tentative,CircleShape splitIt,LineShape splitBy)  {


	}


	protected void arcSplitByCircle(boolean tentative,ArcShape splitIt,CircleShape splitBy)  {


	}

	protected void arcSplitByArc(boolean tentative,ArcShape splitIt,ArcShape splitBy)  {


	}


}

/*
 * Trims a polyline at the nearest crossings on each side of the click, working out the geometry
 * itself through GeoMath. solve finds the segment nearest the click, drops a perpendicular to get
 * sp, then walks backward and forward from sp, asking findClosestIntersection about one stretch at
 * a time until each side finds a crossing. Up to three pieces are then inserted, chosen by side
 * tests together with m_Alt, and the original is removed. findClosestIntersection reads
 * m_Candidates and m_ClickPt, so both must be set before it runs.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;

import java.util.LinkedList;

public class TrimLineRuleBackup extends InsertShapeRule
{
	private LineShape m_TrimLine;
	private LinkedList<DraftShape> m_Candidates = new LinkedList<DraftShape>();
	private Point2d m_ClickPt;
	private boolean m_Alt;

	public TrimLineRuleBackup()
	{
	}
	
	/**
	 * Collects leaf shapes whose extents overlap m_TrimLine, excluding the line itself; no
	 * layer-visibility test is applied here.
	 */
	public void findIntersectingShapes(DraftShape candidate)
	{
		if (candidate instanceof ShapeGroup)
		{
			for (DraftShape child : (ShapeGroup)candidate)
			{
				findIntersectingShapes(child);
			}
		}
		else
		{
			if (candidate.intersectsExtents(m_TrimLine) && (candidate != m_TrimLine))
			{
				m_Candidates.add(candidate);
			}
		}
	}
	
	/**
	 * Tests l against each segment of line candidates and against the full circle of arcs and
	 * circles, keeping points on l and on the candidate (inside the swept angle for arcs, anywhere
	 * for circles). Returns the one nearest m_ClickPt in straight distance, or null when none
	 * qualifies.
	 */
	public Point2d findClosestIntersection(GeoMath.Line l)
	{
		double mind = Double.MAX_VALUE;
		Point2d minp = null;
		
		for ( DraftShape candidate : m_Candidates)
		{
			if ( candidate instanceof LineShape )
			{
				LineShape line = (LineShape)candidate;
				int n = line.getSegmentCount();
				for (int i=0; i < n; i++)
				{
					GeoMath.Line cl = line.getSegment(i);
					Point2d[] ips = GeoMath.intersect(l, cl);
					if ( ips != null )
					{
						for (int j=0; j < ips.length; j++)
						{
							Point2d ip = ips[j];
							if ( l.contains(ip) && cl.contains(ip) )
							{
								double d = m_ClickPt.distance(ip);
								if ( d < mind )
								{
									mind = d;
									minp = ips[j];
								}
							}
						}
					}
				}
			}
			if ( candidate instanceof ArcShape )
			{
				ArcShape arc = (ArcShape)candidate;
				
				GeoMath.Circle cl = arc.asGeoMathCircle();
					
				Point2d[] ips = GeoMath.intersect(l, cl);
				if ( ips != null )
				{
					for (int j=0; j < ips.length; j++)
					{
						Point2d ip = ips[j];
						if ( l.contains(ip) && GeoMath.arcContains(arc.getCenter(), arc.getAngle(), arc.getArcAngle(), ip) )
						{
							double d = m_ClickPt.distance(ip);
							if ( d < mind )
							{
								mind = d;
								minp = ips[j];
							}
						}
					}
				}
			}
			if ( candidate instanceof CircleShape )
			{
				CircleShape cirle = (CircleShape)candidate;
				
				GeoMath.Circle cl = cirle.asGeoMathCircle();
					
				Point2d[] ips = GeoMath.intersect(l, cl);
				if ( ips != null )
				{
					for (int j=0; j < ips.length; j++)
					{
						Point2d ip = ips[j];
						if ( l.contains(ip) )
						{
							double d = m_ClickPt.distance(ip);
							if ( d < mind )
							{
								mind = d;
								minp = ips[j];
							}
						}
					}
				}
			}
		}
		
		return minp;
	}
	
	@Override
	public void solve(boolean tentative)
	{
		RuleArgDetails details = new RuleArgDetails(); 

		m_TrimLine = (LineShape)solver.getArgValue(525, "pick line to trim", details);

		solver.argsDone();
	
		if ( tentative == false )
		{
			m_ClickPt = details.point;

			m_Candidates.clear();
			findIntersectingShapes(m_Document.m_ShapeSpace.getRootGroup());
			
			int n1 = m_TrimLine.getSegmentCount();
			int n2 = m_TrimLine.getSegmentCount();
			
			int seg = -1;
			GeoMath.Line sl = null;
			// get line segment
			double mind = Double.MAX_VALUE; 
			for (int i=0; i < n1; i++)
			{
				sl = m_TrimLine.getSegment(i);
				double d = sl.distance(m_ClickPt);
				if (d < mind)
				{
					mind = d;
					seg = i;
				}
			}
			
			// seg stays -1 only when the line has no segments.
			if ( seg < 0 )
			{
				return;
			}

			// perpendicular line through click point
			GeoMath.Line l1 = m_TrimLine.getSegment(seg);
			// Direction (-dy, dx) is perpendicular to segment seg, so sp is the foot of the
			// perpendicular from the click onto that segment's line.
			GeoMath.Line l2 = new GeoMath.Line(m_ClickPt, -(l1.y2-l1.y1), l1.x2-l1.x1);
			Point2d sp = GeoMath.intersect(l1, l2)[0];

			// closest intersection before the click point
			Point2d ip1 = null;
			int seg1 = -1;
			Point2d p = sp;
			// Each step tests the stretch from p back to segment point i and, if nothing crosses
			// it, moves p there, so the first hit is the nearest crossing on that side.
			for ( int i = seg; i >= 0; i--)
			{
				Point2d np = m_TrimLine.getSegmentPoint(i);
				GeoMath.Line l = new GeoMath.Line(p, np);
				ip1 = findClosestIntersection(l);
				if ( ip1 != null )
				{
					seg1 = i;
					break;
				}
				else
				{
					p = np;
				}
			}

			// closest intersection after the click point
			Point2d ip2 = null;
			int seg2 = -1;
			Point2d p1 = sp;
			for ( int i = seg; i < n2; i++)
			{
				Point2d np = m_TrimLine.getSegmentPoint(i+1);
				GeoMath.Line l = new GeoMath.Line(p1, np);
				ip2 = findClosestIntersection(l);
				if ( ip2 != null )
				{
					seg2 = i;
					break;
				}
				else
				{
					p1 = np;
				}
			}

			// if no intersections, can't do trim
			if ( ip1 == null && ip2 == null )
			{
				return;
			}
		
			// if no before intersection, use after for before intersecton
			if ( ip1 == null && ip2 != null )
			{
				// With one side missing, both ends become the same crossing, so hasmid is false
				// and only the outer pieces can appear.
				ip1 = ip2;
				seg1 = seg2;
			}
			// if no after intersection, use before for after intersection
			else if ( ip2 == null && ip1 != null )
			{
				ip2 = ip1;
				seg2 = seg1;
			}

			// see if middle section exists
			double epsilon = .000001;
			boolean hasmid = ip1.distance(ip2) < epsilon ? false : true;
			
			// p1 is first point in trim segment 
			Point2d tp = m_TrimLine.getPoint(seg1);
			// trimline from intersection to trim point
			GeoMath.Line tl = new GeoMath.Line(ip1, -(ip1.y - tp.y), ip1.x - tp.x);
			// draw before trim entity if alt states are both true or both false (XOR)
			if ( m_Alt != (tl.side(m_ClickPt) != tl.side(tp)) )
			{
				// tl is perpendicular at ip1 to the stretch from tp; with m_Alt false this piece
				// is kept only when the click and tp fall on opposite sides, so the click lies
				// past ip1.
				LineShape new1 = new LineShape(m_TrimLine);
				// Example: points P0..P3, ip1 on segment 1, ip2 on segment 2: new1 is P0, P1, ip1;
				// newm is ip1, P2, ip2; new2 is ip2, P3.
				for (int i=0; i <= seg1; i++)
				{
					new1.addPoint(m_TrimLine.getPoint(i));
				}
				// move p2 to intersection
				new1.addPoint(ip1);
				m_Document.getShapeSpace().insertAfter(new1, m_TrimLine);
			}

			if ( hasmid && m_Alt )
			{
				LineShape newm = new LineShape(m_TrimLine);
				newm.addPoint(ip1);
				for (int i=seg1; i < seg2; i++)
				{
					newm.addPoint(m_TrimLine.getPoint(i+1));
				}
				newm.addPoint(ip2);
				m_Document.getShapeSpace().insertAfter(newm, m_TrimLine);
			}

			// p2 is last point is trim segment 
			Point2d tp1 = m_TrimLine.getPoint(seg2+1);
			// trimline from intersection to trim point
			GeoMath.Line tl1 = new GeoMath.Line(ip2, -(ip2.y - tp1.y), ip2.x - tp1.x);
			// draw after trim entity if alt states are both true or both false (XOR)
			if ( m_Alt != (tl1.side(m_ClickPt) != tl1.side(tp1)) )
			{
				LineShape new2 = new LineShape(m_TrimLine);
				// start at intersection
				new2.addPoint(ip2);
				
				// The index runs up to n2, the segment count, which is also the index of the last
				// point.
				for (int i=seg2+1; i <= n2; i++)
				{
					new2.addPoint(m_TrimLine.getPoint(i));
				}
				m_Document.getShapeSpace().insertAfter(new2, m_TrimLine);
			}
			
			m_Document.getShapeSpace().remove(m_TrimLine);
			
			m_Document.markDirty("Trim Line");
		}
		
	}
	
}

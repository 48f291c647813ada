/*
 * Trims the clicked stretch of a polyline between its neighbouring intersections with visible
 * shapes. LineIntersector returns intersections carrying a distance along the line, a segment
 * index and a point, and its getDistance gives the click's position on that scale. Open lines
 * yield up to two pieces, while closed lines become one open line running round from the
 * intersection after the click to the one before it. The original is removed once the pieces are
 * inserted.
 */
package tallaVan.rules;

import geomath.LineIntersection;
import geomath.LineIntersector;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;

import java.util.LinkedList;

public class TrimLineRule extends InsertShapeRule
{
	private LineShape m_Line;
	private LinkedList<DraftShape> m_Candidates = new LinkedList<DraftShape>();
	private Point2d m_ClickPt;

	public TrimLineRule()
	{
	}
	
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
			if (candidate.intersectsExtents(m_Line) && (candidate != m_Line))
			{
				if ( candidate.getLayer().isVisible() )
				{
					m_Candidates.add(candidate);
				}
			}
		}
	}
	
	@Override
	public void solve(boolean tentative)
	{
		RuleArgDetails details = new RuleArgDetails(); 

		m_Line = (LineShape)solver.getArgValue(525, "pick line to trim", details);

		solver.argsDone();
	
		if ( tentative == false )
		{
			m_ClickPt = details.point;

			m_Candidates.clear();
			findIntersectingShapes(m_Document.m_ShapeSpace.getRootGroup());
			
			LineIntersector intersector = new LineIntersector();
			
			LinkedList<LineIntersection> ilist = intersector.findIntersections(m_ClickPt, m_Line, m_Candidates.iterator(), false);
			
			if ( ilist.size() == 0 )
			{
				return;
			}
			
			// A negative click distance aborts the trim with nothing changed.
			if ( intersector.getDistance() < 0 )
			{
				return;
			}
			
			{
				int i = 0;
				// i becomes the first intersection further along than the click, or the list size
				// when none is; this relies on the list being ordered by distance.
				for (i=0; i < ilist.size(); i++)
				{
					if (intersector.getDistance() < ilist.get(i).getDistance())
					{
						break;
					}
				}
				
				// An exception skips the removal, so the original stays beside any pieces already
				// inserted; the trace is printed and the document is still marked dirty.
				try
				{
					if ( m_Line.isClosedPath() )
					{
						LineShape newl = new LineShape(m_Line);
						newl.setLayer(m_Line.getLayer());
						newl.setClosedPath(false);
							
						// Past the last intersection the next one wraps to index 0; before the
						// first, the previous one wraps to the last.
						int ip = i < ilist.size() ? i : 0;
						int im = i > 0 ? i-1 : ilist.size()-1;
							
						newl.addPoint(ilist.get(ip).getIntersection());
						
						int fs = ilist.get(ip).getSegment();
						int ls = ilist.get(im).getSegment();
						
						int s = fs;
						// The do-while adds the end of segment fs before testing, so when fs
						// equals ls it goes once round every segment, wrapping s at the segment
						// count.
						do 
						{
							newl.addPoint(m_Line.getSegment(s).getP2());
							s++;
							if (s >= m_Line.getSegmentCount() )
							{
								s = 0;
							}
						}
						while ( s != ls );
						
						newl.addPoint(ilist.get(im).getIntersection());
						
						m_Document.getShapeSpace().insertAfter(newl, m_Line);
					}
					else
					{
						if ( i < ilist.size() )
						{
							// break off right
							LineShape new1 = new LineShape(m_Line);
							new1.setLayer(m_Line.getLayer());
							// start at intersection
							new1.addPoint(ilist.get(i).getIntersection());
							// Example: points P0..P3, intersections on segments 0 and 2, click
							// between, i = 1: new1 is that intersection then P3, and new2 is P0
							// then the first intersection.
							for (int j=ilist.get(i).getSegment(); j < m_Line.getSegmentCount(); j++)
							{
								new1.addPoint(m_Line.getSegment(j).getP2());
							}
							m_Document.getShapeSpace().insertAfter(new1, m_Line);
							
						}
							
						if ( i > 0 )
						{
							// break off left
							LineShape new2 = new LineShape(m_Line);
							new2.setLayer(m_Line.getLayer());
							for (int j=0; j <= ilist.get(i-1).getSegment(); j++)
							{
								new2.addPoint(m_Line.getSegment(j).getP1());
							}
							// end at intersection
							new2.addPoint(ilist.get(i-1).getIntersection());
							m_Document.getShapeSpace().insertAfter(new2, m_Line);
						}
					}
	
					m_Document.getShapeSpace().remove(m_Line);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				m_Document.markDirty("Trim Line");
			}
		}
		
	}
	
}

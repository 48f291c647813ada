/*
 * Trims a circle down to the arc outside the span between the two intersections that enclose the
 * clicked angle. Visible candidate shapes are gathered by findIntersectingShapes,
 * CircleIntersector gives intersection angles, and one ArcShape in the circle's line style and
 * layer replaces the circle.
 */
package tallaVan.rules;

import geomath.CircleIntersector;
import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.util.LinkedList;
import java.util.List;

public class TrimCircleRule extends InsertShapeRule
{
	private CircleShape m_Circle;
	private LinkedList<DraftShape> m_Candidates = new LinkedList<DraftShape>();
	private Point2d m_ClickPt;

	public TrimCircleRule()
	{
	}
	
	/**
	 * Collects leaf shapes from the tree whose extents overlap m_Circle, skipping the circle
	 * itself and shapes on hidden layers; m_Circle must be set first.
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
			if (candidate.intersectsExtents(m_Circle) && (candidate != m_Circle))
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

		m_Circle = (CircleShape)solver.getArgValue(2061, "pick circle to trim", details);

		solver.argsDone();
	
		if ( tentative == false )
		{
			m_ClickPt = details.point;

			m_Candidates.clear();
			findIntersectingShapes(m_Document.m_ShapeSpace.getRootGroup());
			
			Point2d c = m_Circle.getCenter();
			double r = m_Circle.getRadius();
			
			double spa = GeoMath.angle(m_Circle.getCenter(), m_ClickPt);
			
			CircleIntersector intersector = new CircleIntersector();
			
			List<Double> il = intersector.findIntersections(m_ClickPt, m_Circle, m_Candidates.iterator());
			
			if ( il.size() == 0 )
			{
				return;
			}
			
			// With a single intersection, or when no pair encloses the click, no arc is inserted
			// and the circle is simply removed.
			if ( il.size() > 1 )
			{
				// find the pair of intersections enclosing the click angle
				int i = 0;
				// Each pair is an intersection and the next, wrapping to the first; a1 and the
				// click angle t are raised by whole turns until both are at least a0. Example: il
				// = [5.5, 1.0], spa = 0.3: i = 0 gives a1 ≈ 7.28 and t ≈ 6.58, which lies between.
				for (i=0; i < il.size(); i++)
				{
					double a0 = il.get(i);
					double a1 = il.get((i+1)%il.size());
					while ( a1 < a0 ) a1 += 2*Math.PI;
					double t = spa;
					while ( t < a0 ) t += 2*Math.PI;
					if ( a0 <= t && t <= a1 )
					{
						break;
					}
				}
				
				if ( i < il.size() )
				{
					// The kept arc runs the other way round, from il[i+1] to il[i]; for the
					// example it starts at 1.0 with da = 4.5.
					double a0 = il.get((i+1)%il.size());
					double a1 = il.get(i);
					double da = a1 - a0;
					while ( da < 0 ) da += 2*Math.PI;
					
					ArcShape new2 = new ArcShape(m_Circle.getLineStyle(), c, a0, da, r, null, null);
					new2.setLayer(m_Circle.getLayer());
					m_Document.getShapeSpace().insertAfter(new2, m_Circle);
				}
				
			}

			m_Document.getShapeSpace().remove(m_Circle);
			
			m_Document.markDirty("Trim Circle");
		}
		
	}
	
}

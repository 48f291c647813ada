/*
 * Cuts away the part of an arc lying between the intersections with other visible shapes that
 * enclose the clicked point. solve walks the shape tree with findIntersectingShapes to fill
 * m_Candidates, then asks ArcIntersector for intersection distances along the arc. It inserts up
 * to two shorter copies for the parts outside that span and removes the original.
 */
package tallaVan.rules;

import geomath.ArcIntersector;
import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.util.LinkedList;
import java.util.List;

public class TrimArcRule extends InsertShapeRule
{
	private ArcShape m_Arc;
	/**
	 * Refilled on each non-tentative solve and cleared first, so shapes from an earlier trim are
	 * not reused.
	 */
	private LinkedList<DraftShape> m_Candidates = new LinkedList<DraftShape>();
	private Point2d m_ClickPt;

	public TrimArcRule()
	{
	}
	
	/**
	 * Recurses into groups and collects only leaf shapes whose extents overlap m_Arc, skipping the
	 * arc itself and shapes on hidden layers; m_Arc must be set first, and the extents check is
	 * only a coarse filter before exact intersection.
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
			if (candidate.intersectsExtents(m_Arc) && (candidate != m_Arc))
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

		m_Arc = (ArcShape)solver.getArgValue(1037, "pick arc to trim", details);

		solver.argsDone();
	
		// A tentative pass only reads the pick and leaves the document unchanged.
		if ( tentative == false )
		{
			m_ClickPt = details.point;

			m_Candidates.clear();
			findIntersectingShapes(m_Document.m_ShapeSpace.getRootGroup());
			
			Point2d c = m_Arc.getCenter();
			double r = m_Arc.getRadius();
			double a0 = m_Arc.getAngle();
			double da = m_Arc.getArcAngle();
			
			double spa = GeoMath.angle(m_Arc.getCenter(), m_ClickPt);
			
			// dda is the click's position along the arc, on the same scale as the intersection
			// values it is compared with below.
			double dda = GeoMath.arcDistance(a0, da, spa);
			
			double sig = Math.signum(da);
			
			ArcIntersector intersector = new ArcIntersector();
			
			List<Double> il = intersector.findIntersections(m_ClickPt, m_Arc, m_Candidates.iterator(), false);
			
			if ( il.size() == 0 )
			{
				return;
			}
					
			// first intersection beyond the click position along the arc
			int i = 0;
			// With il ascending, i stops at the first intersection past the click, or equals the
			// size when none lies past it; e.g. il = [0.5, 1.2] and dda = 0.8 give i = 1, so new1
			// keeps from 1.2 on and new2 keeps up to 0.5.
			for (i=0; i < il.size(); i++)
			{
				if (dda < il.get(i))
				{
					break;
				}
			}
			
			if ( i < il.size() )
			{
				// keep the part after the next intersection
				ArcShape new1 = new ArcShape(m_Arc);
				new1.setLayer(m_Arc.getLayer());
				// Distances are unsigned, so sig turns them toward the sweep; for da = -2 and 0.5,
				// d = -0.5 and new1 starts at a0-0.5 sweeping -1.5.
				double d = sig*il.get(i);
				new1.set(c, r, a0+d, da-d);
					m_Document.getShapeSpace().insertAfter(new1, m_Arc);
			}
				
			if ( i > 0 )
			{
				// keep the part before the previous intersection
				ArcShape new2 = new ArcShape(m_Arc);
				new2.setLayer(m_Arc.getLayer());
				double d = sig*il.get(i-1);
				new2.set(c, r, a0, d);
				m_Document.getShapeSpace().insertAfter(new2, m_Arc);
			}

			m_Document.getShapeSpace().remove(m_Arc);
			
			m_Document.markDirty("Trim Arc");
		}
		
	}
	
}

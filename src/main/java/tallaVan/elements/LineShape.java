/*
 * Legacy polyline with optional arrows. It converts into the new line shape. readObject upgrades
 * older files that stored only two endpoints into the point array.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.IOException;
import java.io.ObjectInputStream;

public final class LineShape extends ArrowedShape
{
	static final long		serialVersionUID = 1;
	
	/**
	 * These are filled only from older files. readObject moves them into m_Points and clears them.
	 */
	private Point2d			m_Point1			= null;// backward compatibility
	private Point2d			m_Point2			= null;// backward compatibility

	private Point2d			m_Points[]			;
	
	private boolean			m_IsClosed			= false;
	private boolean			m_IsSpline			;
	private transient double m_Length;
	

	@Override public tallaVan.e2.LineShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
	{
		tallaVan.e2.LineStyle lineStyle = space.getLineStyle(m_LineStyle.m_Name);
		tallaVan.e2.Arrow arrow1 = m_Arrow1!=null?	m_Arrow1.converToNewElements():null;
		tallaVan.e2.Arrow arrow2 = m_Arrow2!=null?	m_Arrow2.converToNewElements():null;
		// The spline flag is not passed to the new shape.
		tallaVan.e2.LineShape newLineShape = new tallaVan.e2.LineShape(lineStyle, m_Points, m_IsClosed, arrow1, arrow2);
		return newLineShape;
	}

	private void readObject(ObjectInputStream s) throws IOException
	{
		try
		{
			s.defaultReadObject();

			// A file without a point array starts from an empty one, so the appends below have an
			// array to grow.
			if(m_Points==null)
			{
				m_Points = new Point2d[0]; 
			}

			// The old endpoints are appended in order. An old file with A and B therefore becomes
			// [A, B], and clearing the fields stops a later save from appending them again.
			if(m_Point1 != null){internalAddPoint(m_Points.length, m_Point1); m_Point1 = null;}
			if(m_Point2 != null){internalAddPoint(m_Points.length, m_Point2); m_Point2 = null;}
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Copies into an array one larger, shifting the elements from index at onward up by one. For
	 * example, inserting p at 1 into [A, C] gives [A, p, C], and inserting at length appends.
	 */
	private void internalAddPoint(int at, Point2d p)
	{
		Point2d t[] = new Point2d[m_Points.length + 1];
		for(int i=0;i<at;i++)t[i] = m_Points[i];
		for(int i=at;i<m_Points.length;i++)t[i+1] = m_Points[i];
		t[at] = p;
		m_Points = t;
	}
}

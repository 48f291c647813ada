/*
 * Inserts a new point into a picked polyline just after the start of the clicked segment. solve
 * builds the result as a separate newLine, which paint draws in blue with an icon at the new point
 * during preview. A non-tentative pass puts newLine into the document in place of the original.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftRule;
import tallaVan.RenderContext;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;

import java.awt.Color;
import java.awt.Graphics2D;

public class VertexPlusRule extends DraftRule
{
	private RuleArgDetails details = new RuleArgDetails();
	private LineShape line;
	private LineShape newLine;
	private int vertex;
	private int segment;
	Point2d point;
	private static ColoredImage icon = new ColoredImage(Icons.class.getResourceAsStream("vertexplus.gif"));
	
	@Override
	public void solve(boolean tentative)
	{
		line = solver.getArgLine(13, "pick line", details);
		
		point = solver.getArgPoint2d("enter point");
		
		solver.argsDone();

		if ( line != null && point != null)
		{
			vertex = line.getPointIndex(details.point);
			segment = line.getSegmentIndex(details.point);
			
			newLine = new LineShape(line.getLineStyle());
			// Points 0..segment are copied, then the new point, then the rest: for A, B, C with
			// the click on segment 1 and point P, newLine is A, B, P, C.
			for (int i=0; i<=segment; i++)
			{
				newLine.addPoint(line.getPoint(i));
			}
			newLine.addPoint(point);
			for (int i=segment+1; i < line.getPointCount(); i++)
			{
				newLine.addPoint(line.getPoint(i));
			}
			
			// newLine is built from the line style alone, so a closed original has to be closed
			// again here.
			if ( line.isClosedPath() )
			{
				newLine.closePolyline();
			}
			
			if ( tentative == false )
			{
				m_Document.insertAfter(newLine, line, null);
				m_Document.remove(line);
				m_Document.markDirty("Add Vertex");
			}
		}
	}

	// PAINTABLE

	@Override
	public void paint(Graphics2D g2, DocumentView view)
	{
		if ( newLine != null && point != null)
		{
			DocumentView.paintIcon(g2, view, point, icon.getImage(), -9, -9);
			newLine.paint2(g2, new RenderContext(Color.blue, false, true, true, null, false));
		}
	}

}

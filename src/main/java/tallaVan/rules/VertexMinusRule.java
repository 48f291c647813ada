/*
 * Removes the vertex of a picked polyline nearest the click, showing an icon on that vertex while
 * the pick is previewed.
 */
package tallaVan.rules;

import jApp.DocumentView;

import tallaVan.ColoredImage;
import tallaVan.DraftRule;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;

public class VertexMinusRule extends DraftRule
{
	private RuleArgDetails details = new RuleArgDetails();
	private LineShape line;
	private int vertex;
	private int segment;
	private static ColoredImage icon = new ColoredImage(Icons.class.getResourceAsStream("vertexminus.gif"));
	
	@Override
	public void solve(boolean tentative)
	{
		line = solver.getArgLine(13, "pick line", details);
		
		solver.argsDone();

		// Lines with fewer than two points are refused and line is cleared, so paint draws
		// nothing.
		if ( line != null && line.getPointCount() >= 2 )
		{
			// vertex is found on every pass so the preview icon follows the click; only a
			// non-tentative pass removes the point.
			vertex = line.getPointIndex(details.point);
			segment = line.getSegmentIndex(details.point);
			
			if ( tentative == false )
			{
				line.removePoint(vertex);
				m_Document.markDirty("Remove Vertex");
			}
		}
		else
		{
			line = null;
		}
	}

	// PAINTABLE

	@Override
	public void paint(Graphics2D g2, DocumentView view)
	{
		if ( line != null )
		{
			DocumentView.paintIcon(g2, view, line.getPoint(vertex), icon.getImage(), -9, -9);
		}
	}

}

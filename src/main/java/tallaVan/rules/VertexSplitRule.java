/*
 * Splits a polyline in two at the interior vertex nearest the click, previewing the split point
 * with an icon and replacing the line by both pieces on a non-tentative pass.
 */
package tallaVan.rules;

import jApp.DocumentView;

import tallaVan.ColoredImage;
import tallaVan.DraftRule;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;

public class VertexSplitRule extends DraftRule
{
	private RuleArgDetails details = new RuleArgDetails();
	private LineShape line;
	private int vertex;
	private static ColoredImage icon = new ColoredImage(Icons.class.getResourceAsStream("vertexsplit.gif"));
	
	@Override
	public void solve(boolean tentative)
	{
		line = solver.getArgLine(13, "pick line", details);
		
		solver.argsDone();

		if ( line != null )
		{
			vertex = line.getPointIndex(details.point);
			
			// The first and last points cannot be split at; line is cleared so paint shows no icon
			// and nothing changes.
			if ( vertex <= 0 || vertex >= line.getPointCount()-1 )
			{
				line = null;
			}
			else
			{
				if ( tentative == false )
				{
					// The split vertex goes into both pieces, each built from the line style
					// alone: with five points and vertex 2, l1 gets points 0 to 2 and l2 gets 2 to
					// 4.
					LineShape l1 = new LineShape(line.getLineStyle());
					for (int i=0; i <= vertex; i++)
					{
						l1.addPoint(line.getPoint(i));
					}
					m_Document.insertAfter(l1, line, null);
					LineShape l2 = new LineShape(line.getLineStyle());
					for (int i=vertex; i < line.getPointCount(); i++)
					{
						l2.addPoint(line.getPoint(i));
					}
					m_Document.insertAfter(l2, line, null);
					
					m_Document.remove(line);
					m_Document.markDirty("Split At Vertex");
				}
			}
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

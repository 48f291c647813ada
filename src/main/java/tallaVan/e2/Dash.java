/*
 * Defines the "dash" arrowhead. It writes its length and width as a JSON object, and cacheIt
 * builds a three-point closed path at the start of a segment, stored in m_Arrow.
 */
package tallaVan.e2;

import tallaVan.json.DraftDocumentWriter;

import java.awt.geom.GeneralPath;
import java.io.IOException;

public class Dash extends Arrow
{ 
	@Override
	public String getType() { return "dash"; } 
 	static final long serialVersionUID = 1L;
 	
	public Dash(double length, double width)
	{
		super(length,width);
	}

	@Override
	public void writeArrow(DraftDocumentWriter writer) throws IOException
	{
		writer.object();
		writer.key("type").value("dash");
		writer.key("vid").value(1.0);
		writer.key("length").value(super.m_Length);
		// Width is written as twice the stored half width.
		writer.key("width").value(super.m_HalfWidth*2);
		writer.endObject();

	}

	@Override
	public final void cacheIt(double x1, double y1, double x2, double y2)
	{
		double x = x1;
		double y = y1;
		double dx = x2 - x;
		double dy = y2 - y;
 
		double l = Math.sqrt(dx*dx + dy*dy);
		// A zero-length segment leaves l at 0, so dx and dy become 0 and all three points collapse
		// onto (x1, y1).
		if (l!=0) l = 1.0/l;
		dx*=l;
		dy*=l;

		// u = unit direction times m_Length and v = u turned a quarter; the vertices are start+u,
		// start+u+v and start-u-v.
		double dx1 = dx *m_Length;
		double dy1 = dy *m_Length;
		double dx2 = -dy*m_Length;
		double dy2 = dx *m_Length;
 
		GeneralPath polygon = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
		polygon.moveTo( (float)(x + dx1) , (float)(y + dy1)  );
		polygon.lineTo( (float)(x + dx1 + dx2) , (float)(y + dy1 + dy2)  );
		polygon.lineTo( (float)(x - dx1 - dx2) , (float)(y - dy1 - dy2)  );
		polygon.closePath();
        m_Arrow = polygon;
	}
}

/*
 * Represents a filled region whose outline is a Java 2D path and whose interior is drawn by a fill
 * pattern. Geometry edits replace the path with a transformed copy and then call shapeChanged,
 * which lets cacheIt rebuild an Area from the new path. The region is persisted in two ways: Java
 * serialization with a hand-written stream of path segments, and a JSON "area" object whose
 * "segments" array write produces and parse reads back. Snapping, handles and painting all work
 * from the same path.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HatchedArea extends PrimitiveShape
{
	static final long serialVersionUID = 1;

	@Override
	public void updateLUTs(DraftDocumentWriter writer)
	{
		// The base entries come first, then the pattern and anything the pattern registers, so
		// that write can emit the pattern under "fill" as a reference, which parse resolves with
		// parseFillPatternRef.
		super.updateLUTs(writer);
		writer.put(m_Pattern);
		m_Pattern.updateLUTs(writer);
	}

	@Override
	public Shape getShape()
	{
		return m_Path;
	}

	@Override
	public void beInSpace(ShapeSpace space, Layer layer)
	{
		super.beInSpace(space, layer);
		m_Pattern.beInSpace(space);
	}

	@Override
	public void validate(ShapeSpace space)
	{
		// A fresh zeroed array per segment means the slots that a short segment leaves unfilled
		// hold 0, not leftovers from the previous segment, so all six can be checked.
		PathIterator pi = m_Path.getPathIterator(new AffineTransform());

		while (!pi.isDone())
		{
			float[] coords = new float[6];
			pi.currentSegment(coords);
			for (int i = 0; i < 6; i++)
				Assert.VALIDATE(coords[i]);

			pi.next();
		}
	}

	@Override
	public Object clone()
	{
		HatchedArea c = (HatchedArea) super.clone();

		// The clone gets its own path; m_Pattern stays as super.clone left it.
		c.m_Path = (GeneralPath) m_Path.clone();

		return c;
	}

	private GeneralPath m_Path;

	private FillPattern m_Pattern;

	public HatchedArea()
	{
		super(null);
		m_Path = new GeneralPath();
		m_Pattern = new HatchPattern();
		// Rebuilds cached state to match the empty path; parse can append segments to this path
		// afterwards.
		shapeChanged();
	}

	public HatchedArea(FillPattern pattern, GeneralPath path)
	{
		super(null);
		// The caller's path object is stored itself, not a copy.
		m_Path = path;
		m_Pattern = pattern;
		shapeChanged();
	}

	@Override
	protected void cacheIt()
	{
		m_ShapeCache = new Area(m_Path);
	}

	/**
	 * Stream layout is the pattern object, the winding rule, then per segment the marker 1, the
	 * type and six floats, ended by 0; a closed triangle gives four records (moveto, two lineto,
	 * close) and then 0.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(m_Pattern);
		PathIterator pi = m_Path.getPathIterator(new AffineTransform());
		int winding = pi.getWindingRule();
		out.writeInt(winding);
		while (!pi.isDone())
		{
			float[] coords = new float[6];
			int segmentType = pi.currentSegment(coords);
			out.writeInt(1); // segment marker
			out.writeInt(segmentType);
			for (int i = 0; i < 6; i++)
				out.writeFloat(coords[i]);

			pi.next();
		}
		out.writeInt(0);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		m_Pattern = (FillPattern) in.readObject();
		int winding = in.readInt();
		m_Path = new GeneralPath(winding);
		// Must mirror writeObject field for field; a type outside the five cases still consumes
		// its six floats but adds nothing.
		while (in.readInt() != 0)
		{
			int segmentType = in.readInt();
			float[] coords = new float[6];

			for (int i = 0; i < 6; i++)
				coords[i] = in.readFloat();

			switch (segmentType)
			{
				case PathIterator.SEG_MOVETO:
					m_Path.moveTo(coords[0], coords[1]);
					break;
				case PathIterator.SEG_LINETO:
					m_Path.lineTo(coords[0], coords[1]);
					break;
				case PathIterator.SEG_QUADTO:
					m_Path.quadTo(coords[0], coords[1], coords[2], coords[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					m_Path.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
					break;
				case PathIterator.SEG_CLOSE:
					m_Path.closePath();
					break;
			}
		}
	}

	@Override
	public void paint2(Graphics2D g2, RenderContext context)
	{
		m_Pattern.paint(g2, m_Path, context);
	}

	@Override
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected, ColoredImage[] icon)
	{
		// Two passes, the first counting non-close segments to size the array and the second
		// filling it. f[0], f[1] is the first point of each segment, which for quad and cubic
		// segments is the first control point.
		PathIterator pi = m_Path.getPathIterator(new AffineTransform());
		float[] f = new float[6];
		int n = 0;
		while (!pi.isDone())
		{
			int segmentType = pi.currentSegment(f);
			if (segmentType != PathIterator.SEG_CLOSE)
				n++;
			pi.next();
		}

		Point2d points[] = new Point2d[n];

		pi = m_Path.getPathIterator(new AffineTransform());
		int i = 0;
		while (!pi.isDone())
		{
			int segmentType = pi.currentSegment(f);

			if (segmentType != PathIterator.SEG_CLOSE)
			{
				// Converted into the same system as snapAt before findNearest compares distances.
				points[i] = cs.toUCS(new Point2d(f[0], f[1]));
				i++;
			}

			pi.next();
		}

		return GeoMath.findNearest(snapAt, points);
	}

	public Point2d[] getHandles()
	{
		// Handles are the bounding-box corners in the order (minX,minY), (maxX,minY), (maxX,maxY),
		// (minX,maxY).
		Rectangle2D r = m_Path.getBounds2D();
		Point2d[] p = new Point2d[4];
		p[0] = new Point2d(r.getMinX(), r.getMinY());
		p[1] = new Point2d(r.getMaxX(), r.getMinY());
		p[2] = new Point2d(r.getMaxX(), r.getMaxY());
		p[3] = new Point2d(r.getMinX(), r.getMaxY());
		return p;
	}

	@Override
	public void setHandles(Point2d handles[], int handle)
	{
		aboutToChange();
		Point2d[] t = getHandles();
		// A negative index is treated as corner 0.
		if (handle < 0)
			handle = 0;

		// Dragging only translates: if corner 2 sits at (10,5) and arrives at (12,8), delta is
		// (2,3) and the whole path shifts by (2,3) with its size unchanged.
		Point2d delta = handles[handle].substract(t[handle]);

		AffineTransform m = AffineTransform.getTranslateInstance(delta.x, delta.y);

		// A transformed copy replaces the path, so a Shape already handed out by getShape or
		// getOutline keeps the old geometry.
		m_Path = (GeneralPath) m_Path.clone();
		m_Path.transform(m);

		hasChanged();
		shapeChanged();
	}

	@Override
	public void transform(final Transform2d tm, final TransformMode mode, final boolean transformSubgroups, final boolean quick)
	{
		// Quick transforms skip the change notifications but still call shapeChanged so the cache
		// matches the new path.
		if (!quick)
			aboutToChange();

		m_Path = (GeneralPath) m_Path.clone();
		m_Path.transform(tm);

		if (!quick)
			hasChanged();

		shapeChanged();
	}

	public Point2d getCenter(Point2d hint)
	{
		// Midpoint of the bounds held in the inherited m_MinX to m_MaxY fields.
		return new Point2d((m_MinX + m_MaxX) / 2, (m_MinY + m_MaxY) / 2);
	}

	@Override
	public Shape getOutline()
	{
		return m_Path;
	}

	@Override
	public void clearAllCaches()
	{
		m_Pattern.clearAllCaches();
	}

	@Override
	public String getName()
	{
		return "Filled Area";
	}

	@Override
	public boolean parse(String key, DraftDocumentReader parser) throws IOException
	{
		// Base-class keys are tried first; false is returned only when neither level knows the
		// key.
		if (super.parse(key, parser))
			return true;

		boolean ok = true;

		if ("vid".equals(key))
		{
			parser.parseLong(); // version, read and ignored
		}
		else if ("layer".equals(key))
		{
			m_Layer = parser.parseLayerRef();
		}
		else if ("fill".equals(key))
		{
			m_Pattern = parser.parseFillPatternRef();
		}
		else if ("winding".equals(key))
		{
			// Applies to the whole path, including segments already appended.
			m_Path.setWindingRule(parser.parseInt());
		}
		else if ("segments".equals(key))
		{
			// Expects an array of arrays, each holding a type name followed by its coordinates,
			// e.g. ["lineto",3.0,4.0]. Segments are appended to m_Path in file order.
			parser.expect('[');
			while (parser.curChar() != ']')
			{
				parser.expect('[');
				String segmentType = parser.parseString();
				if ("moveto".equals(segmentType))
				{
					parser.expect(',');
					double x = parser.parseDouble();
					parser.expect(',');
					double y = parser.parseDouble();
					m_Path.moveTo(x, y);
				}
				else if ("lineto".equals(segmentType))
				{
					parser.expect(',');
					double x = parser.parseDouble();
					parser.expect(',');
					double y = parser.parseDouble();
					m_Path.lineTo(x, y);
				}
				else if ("quadto".equals(segmentType))
				{
					parser.expect(',');
					double x = parser.parseDouble();
					parser.expect(',');
					double y = parser.parseDouble();
					parser.expect(',');
					double x1 = parser.parseDouble();
					parser.expect(',');
					double y1 = parser.parseDouble();
					m_Path.quadTo(x, y, x1, y1);
				}
				else if ("cubicto".equals(segmentType))
				{
					parser.expect(',');
					double x = parser.parseDouble();
					parser.expect(',');
					double y = parser.parseDouble();
					parser.expect(',');
					double x1 = parser.parseDouble();
					parser.expect(',');
					double y1 = parser.parseDouble();
					parser.expect(',');
					double x2 = parser.parseDouble();
					parser.expect(',');
					double y2 = parser.parseDouble();
					m_Path.curveTo(x, y, x1, y1, x2, y2);
				}
				else if ("close".equals(segmentType))
				{
					m_Path.closePath();
				}
				else
				{
					System.out.println("skipping unrecognized segment type '" + segmentType + "'");
					// Values of an unknown segment are read and discarded up to the inner array's
					// closing bracket.
					while(parser.curChar()!=']')
					{
						parser.parseValue();
						parser.expectCommaOr(']');
					}
				}
				parser.expect(']');
				// Each inner array is followed by a comma or by the end of the outer array.
				parser.expectCommaOr(']');
			}
			parser.expect(']');
		}
		else
			ok = false;

		return ok;
	}

	@Override
	public void write(DraftDocumentWriter writer) throws IOException
	{
		// Emits the keys parse reads, plus "type". Coordinates come from float arrays, so
		// double-precision input from parse is written back at float precision.
		writer.object();
		writer.key("type").value("area");
		writer.key("vid").value(1.0);
		writer.key("layer").value(m_Layer);
		writer.key("fill").value(m_Pattern);
		PathIterator pi = m_Path.getPathIterator(new AffineTransform());
		writer.key("winding").value(pi.getWindingRule());

		writer.key("segments");
		writer.array();
		// One buffer serves every segment; only the first count entries are written, so stale
		// values from an earlier, longer segment never reach the output.
		float[] coords = new float[6];
		while (!pi.isDone())
		{
			int segmentType = pi.currentSegment(coords);
			writer.array();
			String segmentName;
			int count;
			// Coordinates per type: close 0, cubicto 6, quadto 4, lineto and moveto 2; e.g. a
			// close segment is written as ["close"].
			switch (segmentType)
			{
				case PathIterator.SEG_CLOSE:
					segmentName = "close";
					count = 0;
					break;
				case PathIterator.SEG_CUBICTO:
					segmentName = "cubicto";
					count = 6;
					break;
				case PathIterator.SEG_QUADTO:
					segmentName = "quadto";
					count = 4;
					break;
				case PathIterator.SEG_LINETO:
					segmentName = "lineto";
					count = 2;
					break;
				case PathIterator.SEG_MOVETO:
					segmentName = "moveto";
					count = 2;
					break;
				default:
					// PathIterator defines only the five types above.
					throw new IllegalArgumentException("Bad PathIterator segment type "+segmentType);
			}

			writer.value(segmentName);
			for (int i = 0; i < count; i++)
				writer.value(coords[i]);

			writer.endArray();
			pi.next();
		}
		writer.endArray();

		writer.endObject();
	}
}

/*
 * Imports an ASCII DXF file: readGroups splits the file into group code/value pairs and keeps the
 * LAYER table entries and the items of the ENTITIES section. read then turns each entity into a
 * shape through shape, polyline, ellipse, spline or text, and only after all of them are built
 * creates the layers and inserts the shapes. A bad number or an unfitting spline therefore throws
 * before any shape is inserted. m_Scale and m_LineStyle are set at the start of read and used by
 * every converter, and m_Skipped collects what could not be imported.
 */
package tallaVan;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.Segment;
import tallaVan.e2.SegmentType;
import tallaVan.e2.ShapeSpace;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the layers and the entities of an ASCII DXF file into the drawing, as one undoable step.
 * The y axis is flipped (drawings have y pointing down); lengths are scaled by DXFParameters.
 */
public class DXFImporter
{
	private DraftDocument					m_Document;
	/**
	 * Derived in read as the unit's convertTo(1.0) times the scale parameter, and coordinates are
	 * divided by it. With MM and scale 1 it is 25.4/72 ≈ 0.353, so 25.4 DXF units become 72
	 * internal units, one inch.
	 */
	private double							m_Scale;		// DXF length per drawing length
	private LineStyle						m_LineStyle;
	/**
	 * Maps a description of what was dropped to how often it occurred; it is sorted by name, so
	 * the report lists kinds alphabetically.
	 */
	private TreeMap<String, Integer>		m_Skipped	= new TreeMap<>();

	/** One entity (or table entry): its type and its group codes and values. */
	private static class Entity
	{
		String				m_Type;
		int					m_Line;
		/**
		 * m_Codes and m_Values are parallel lists with the same index; codes may repeat, such as
		 * one 10/20 pair per LWPOLYLINE vertex.
		 */
		ArrayList<Integer>	m_Codes		= new ArrayList<>();
		ArrayList<String>	m_Values	= new ArrayList<>();

		Entity(String type, int line)
		{
			m_Type = type;
			m_Line = line;
		}

		/**
		 * Returns the first value of the code, untrimmed, or null when the code is absent.
		 */
		String string(int code)
		{
			int i = m_Codes.indexOf(code);
			return i < 0 ? null : m_Values.get(i);
		}

		/**
		 * Absent codes give def; a present but unparseable value throws an IOException naming the
		 * entity type and line.
		 */
		double number(int code, double def) throws IOException
		{
			String s = string(code);
			return s == null ? def : parse(s, code);
		}

		double parse(String s, int code) throws IOException
		{
			try
			{
				return Double.parseDouble(s.trim());
			}
			catch (NumberFormatException e)
			{
				throw new IOException(m_Type + " at line " + m_Line + ": bad number '" + s + "' in group " + code);
			}
		}

		/**
		 * All values of a repeated code, in file order.
		 */
		ArrayList<Double> numbers(int code) throws IOException
		{
			ArrayList<Double> list = new ArrayList<>();
			for (int i = 0; i < m_Codes.size(); i++)
				if (m_Codes.get(i) == code)
					list.add(parse(m_Values.get(i), code));
			return list;
		}
	}

	public DXFImporter(DraftDocument document)
	{
		m_Document = document;
	}

	public void importFile()
	{
		// A null file means the user cancelled, so nothing is reported.
		File file = DXFExporter.chooseFile(m_Document, false);
		if (file == null)
			return;
		try
		{
			String skipped = read(file);
			if (!skipped.isEmpty())
				m_Document.showWarningMessage("Not imported from " + file.getName() + ":\n" + skipped, "Import DXF");
		}
		catch (IOException e)
		{
			m_Document.showErrorMessage("Could not import " + file + ":\n" + e.getMessage(), "Import DXF");
		}
	}

	/**
	 * Reads the file into the drawing; nothing is added if the file is malformed.
	 * @return what was not imported, one line per kind ("" if everything was)
	 */
	String read(File file) throws IOException
	{
		DXFParameters parameters = m_Document.m_DXFParameters;
		// Must be set before any converter runs, because point() and the others divide by m_Scale.
		m_Scale = parameters.m_Unit.convertTo(1.0) * parameters.m_Scale;
		ShapeSpace space = m_Document.getShapeSpace();
		m_LineStyle = space.getLineStyle(m_Document.getLineStyle());

		ArrayList<Entity> layers = new ArrayList<>();
		ArrayList<Entity> entities = new ArrayList<>();
		readGroups(file, layers, entities);

		// build every shape before anything is added to the drawing
		ArrayList<DraftShape> shapes = new ArrayList<>();
		ArrayList<String> shapeLayers = new ArrayList<>();
		for (int i = 0; i < entities.size(); i++)
		{
			Entity e = entities.get(i);
			DraftShape shape;
			// A POLYLINE owns the VERTEX entities that follow it and an optional SEQEND. Advancing
			// i past them keeps the default branch of shape() from reporting them as skipped
			// types.
			if (e.m_Type.equals("POLYLINE"))
			{
				ArrayList<Entity> vertices = new ArrayList<>();
				while (i + 1 < entities.size() && entities.get(i + 1).m_Type.equals("VERTEX"))
					vertices.add(entities.get(++i));
				if (i + 1 < entities.size() && entities.get(i + 1).m_Type.equals("SEQEND"))
					i++;
				shape = polyline(e, vertices);
			}
			else
				shape = shape(e);
			if (shape != null)
			{
				shapes.add(shape);
				String layer = e.string(8);
				// Group 8 is the entity's layer; entities without one go to layer "0".
				shapeLayers.add(layer == null ? "0" : layer.trim());
			}
		}

		// Table entries are processed first, so that their colour and flags apply. layer() returns
		// an existing layer by name, so layers used only by entities get default settings.
		for (Entity e : layers)
			if (e.string(2) != null)
				layer(space, e.string(2).trim(), e);
		for (int i = 0; i < shapes.size(); i++)
			m_Document.insertNewShape(null, layer(space, shapeLayers.get(i), null), shapes.get(i), false, false);
		// Marks the document dirty once for the whole import, and only when a shape was inserted.
		if (!shapes.isEmpty())
			m_Document.markDirty("Import DXF");

		// One line per kind, such as "3 HATCH".
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> s : m_Skipped.entrySet())
			sb.append(s.getValue()).append(" ").append(s.getKey()).append("\n");
		return sb.toString();
	}

	private void skip(String what)
	{
		Integer n = m_Skipped.get(what);
		m_Skipped.put(what, n == null ? 1 : n + 1);
	}

	/** Reads the group code/value pairs; keeps the LAYER table entries and the entities. */
	private static void readGroups(File file, ArrayList<Entity> layers, ArrayList<Entity> entities) throws IOException
	{
		// ISO-8859-1 maps every byte to a character, so reading never fails on the text encoding.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1)))
		{
			// section is null outside sections, "" after SECTION until its name (group 2) arrives,
			// and then the name.
			String section = null;
			Entity current = null;
			int line = 0;
			while (true)
			{
				String codeLine = in.readLine();
				line++;
				if (codeLine == null)
					break;
				int code;
				try
				{
					code = Integer.parseInt(codeLine.trim());
				}
				catch (NumberFormatException e)
				{
					throw new IOException("line " + line + ": group code expected, found '" + codeLine + "'");
				}
				String value = in.readLine();
				line++;
				if (value == null)
					throw new IOException("line " + line + ": unexpected end of file");
				// Code 0 starts a new item; resetting current drops the groups of items that are
				// not kept, such as the TABLE header or anything in the HEADER section.
				if (code == 0)
				{
					current = null;
					String type = value.trim();
					if (type.equals("EOF"))
						return;
					else if (type.equals("SECTION"))
						section = "";
					else if (type.equals("ENDSEC"))
						section = null;
					else if ("TABLES".equals(section) && type.equals("LAYER"))
						layers.add(current = new Entity(type, line));
					else if ("ENTITIES".equals(section))
						entities.add(current = new Entity(type, line));
				}
				else if (code == 2 && "".equals(section))
					section = value.trim();
				else if (current != null)
				{
					current.m_Codes.add(code);
					current.m_Values.add(value);
				}
			}
		}
	}

	/**
	 * A layer that already exists is returned unchanged. For a new one from the table, a negative
	 * colour (62) or the frozen flag (bit 1 of 70) hides it, and bit 4 locks it.
	 */
	private Layer layer(ShapeSpace space, String name, Entity entry) throws IOException
	{
		Layer layer = space.getLayer(name);
		if (layer != null)
			return layer;
		layer = new Layer(name, space);
		if (entry != null)
		{
			int color = (int) entry.number(62, 7);
			int flags = (int) entry.number(70, 0);
			layer.setVisible(color >= 0 && (flags & 1) == 0);
			layer.setLocked((flags & 4) != 0);
		}
		return layer;
	}

	/**
	 * The y group is code + 10 (10 to 20, 11 to 21). Both are divided by m_Scale and y is negated;
	 * DXF (10, 5) with m_Scale 0.5 gives (20, -10).
	 */
	private Point2d point(Entity e, int code) throws IOException
	{
		return new Point2d(e.number(code, 0) / m_Scale, -e.number(code + 10, 0) / m_Scale);
	}

	private DraftShape shape(Entity e) throws IOException
	{
		switch (e.m_Type)
		{
			case "LINE":
				return new LineShape(m_LineStyle, point(e, 10), point(e, 11));
			case "LWPOLYLINE":
			{
				// x and y values are paired by index. Bulges are counted as skipped but their
				// vertices are still joined by straight lines. Fewer than two points give no shape
				// and no report entry.
				ArrayList<Double> xs = e.numbers(10), ys = e.numbers(20);
				Point2d[] points = new Point2d[Math.min(xs.size(), ys.size())];
				for (int i = 0; i < points.length; i++)
					points[i] = new Point2d(xs.get(i) / m_Scale, -ys.get(i) / m_Scale);
				for (double bulge : e.numbers(42))
					if (bulge != 0)
						skip("polyline arcs (drawn straight)");
				return points.length < 2 ? null : new LineShape(m_LineStyle, points, ((int) e.number(70, 0) & 1) != 0, null, null);
			}
			case "CIRCLE":
				return new CircleShape(m_LineStyle, point(e, 10), e.number(40, 0) / m_Scale);
			case "ARC":
			{
				// counter-clockwise in DXF, so clockwise after the y flip
				double a1 = Math.toRadians(e.number(50, 0));
				// A normalized sweep of 0 is taken as a full turn. Both angles are negated because
				// the y flip mirrors the direction of rotation.
				double sweep = DXFExporter.normalize(Math.toRadians(e.number(51, 0)) - a1);
				if (sweep == 0)
					sweep = 2 * Math.PI;
				return new ArcShape(m_LineStyle, point(e, 10), -a1, -sweep, e.number(40, 0) / m_Scale, null, null);
			}
			case "ELLIPSE":
				return ellipse(e);
			case "POINT":
				return new ReferenceMark(point(e, 10), false);
			case "SPLINE":
				return spline(e);
			case "TEXT":
			case "MTEXT":
				return text(e);
			default:
				skip(e.m_Type);
				return null;
		}
	}

	private DraftShape polyline(Entity e, ArrayList<Entity> vertices) throws IOException
	{
		int flags = (int) e.number(70, 0);
		// Flags 16 and 64 mark 3D polygon and polyface meshes, which are not imported.
		if ((flags & (16 | 64)) != 0)
		{
			skip("POLYLINE (mesh)");
			return null;
		}
		Point2d[] points = new Point2d[vertices.size()];
		for (int i = 0; i < points.length; i++)
		{
			points[i] = point(vertices.get(i), 10);
			if (vertices.get(i).number(42, 0) != 0)
				skip("polyline arcs (drawn straight)");
		}
		return points.length < 2 ? null : new LineShape(m_LineStyle, points, (flags & 1) != 0, null, null);
	}

	/** C + M cos u + N sin u, N = ratio * M turned counter-clockwise, u from 41 to 42. */
	private DraftShape ellipse(Entity e) throws IOException
	{
		Point2d c = point(e, 10);
		// M (11/21) is the major axis relative to the centre, and 40 is the minor-to-major ratio.
		// b is ratio·M turned counter-clockwise, (-ratio·my, ratio·mx), with y then negated.
		double mx = e.number(11, 0), my = e.number(21, 0), ratio = e.number(40, 1);
		Point2d a = new Point2d(mx / m_Scale, -my / m_Scale);
		Point2d b = new Point2d(-ratio * my / m_Scale, -ratio * mx / m_Scale);
		double u1 = e.number(41, 0), u2 = e.number(42, 2 * Math.PI);
		double sweep = DXFExporter.normalize(u2 - u1);
		// The default parameters 0 and 2π give a full ellipse.
		if (sweep < 1e-9 || Math.abs(u2 - u1) >= 2 * Math.PI - 1e-9)
			return new EllipseShape(m_LineStyle, c, a, b);
		// EllipseArcShape draws C + A cos t + sgn(A x B) B sin t: make A x B positive
		double sign = DXFExporter.cross(a, b) >= 0 ? 1 : -1;
		// With sign -1, B becomes -B and t = -u, so the curve is C + A cos u + B sin u again: the
		// same points, swept from the same start.
		return new EllipseArcShape(m_LineStyle, c, sign * u1, sign * sweep, a, b.scale(sign));
	}

	private DraftShape spline(Entity e) throws IOException
	{
		int degree = (int) e.number(71, 3);
		ArrayList<Double> xs = e.numbers(10), ys = e.numbers(20);
		boolean closed = ((int) e.number(70, 0) & 1) != 0;
		// Without control points the fit points (11/21) become a curve through them; fewer than
		// two give no shape.
		if (xs.isEmpty())
		{
			// fit points only: a curve through them
			xs = e.numbers(11);
			ys = e.numbers(21);
			Segment[] segs = new Segment[Math.min(xs.size(), ys.size())];
			for (int i = 0; i < segs.length; i++)
				segs[i] = new Segment(xs.get(i) / m_Scale, -ys.get(i) / m_Scale, SegmentType.SPLINE_SEGMENT);
			return segs.length < 2 ? null : new Spline(m_LineStyle, segs, closed, null, null);
		}
		if (degree < 1 || degree > 3)
		{
			skip("SPLINE of degree " + degree);
			return null;
		}
		// Bit 4 of 70 marks a rational spline. Unequal weights are reported, but the curve is
		// still built from its control points alone.
		if (((int) e.number(70, 0) & 4) != 0)
		{
			// equal weights leave the curve non-rational; others cannot be drawn as Bezier pieces
			ArrayList<Double> weights = e.numbers(41);
			for (double w : weights)
				if (w != weights.get(0))
				{
					skip("rational SPLINE (drawn without weights)");
					break;
				}
		}
		ArrayList<Double> knots = e.numbers(40);
		ArrayList<Point2d> ctrl = new ArrayList<>();
		for (int i = 0; i < Math.min(xs.size(), ys.size()); i++)
			ctrl.add(new Point2d(xs.get(i) / m_Scale, -ys.get(i) / m_Scale));
		// A B-spline of degree p with n control points needs n + p + 1 knots and more than p
		// control points.
		if (knots.size() != ctrl.size() + degree + 1 || ctrl.size() <= degree)
			throw new IOException("SPLINE at line " + e.m_Line + ": " + knots.size() + " knots do not fit " + ctrl.size() + " control points");

		// insert every knot of the domain up to multiplicity 'degree': the spline falls into Bezier pieces
		int p = degree;
		double start = knots.get(p), end = knots.get(knots.size() - 1 - p);
		for (int k = p; k < knots.size() - p; k++)
		{
			double u = knots.get(k);
			if (k > p && u == knots.get(k - 1))
				continue;
			int mult = 0;
			for (double x : knots)
				if (x == u)
					mult++;
			for (; mult < p; mult++)
				insertKnot(knots, ctrl, p, u);
		}
		ArrayList<Segment> segs = new ArrayList<>();
		SegmentType type = p == 1 ? SegmentType.LINEAR_SEGMENT : p == 2 ? SegmentType.QUADRATIC_SEGMENT : SegmentType.CUBIC_SEGMENT;
		SegmentType t = type;
		Point2d last = null;
		// Only non-empty spans inside the domain [start, end] yield a piece; its control points
		// are ctrl[k-p..k]. Consecutive pieces share their end point, so each piece adds only its
		// start point and inner control points.
		for (int k = p; k < knots.size() - p - 1; k++)
		{
			if (!(knots.get(k) < knots.get(k + 1)) || knots.get(k) < start || knots.get(k + 1) > end)
				continue;
			Point2d[] piece = ctrl.subList(k - p, k + 1).toArray(new Point2d[0]);
			t = type;
			// cubic pieces that are raised lines or quadratics (as DXFExporter writes them) become those again
			Point2d q = lerp(piece[0], piece[1], 1.5);
			// A line raised to degree 3 has its inner points at 1/3 and 2/3 of the chord. A raised
			// quadratic with control point Q has P1 = P0 + 2/3(Q - P0), so Q = lerp(P0, P1, 1.5),
			// and the same Q must come from the P3 end.
			if (p == 3 && near(piece[1], lerp(piece[0], piece[3], 1.0 / 3)) && near(piece[2], lerp(piece[0], piece[3], 2.0 / 3)))
			{
				t = SegmentType.LINEAR_SEGMENT;
				piece = new Point2d[] { piece[0], piece[3] };
			}
			else if (p == 3 && near(q, lerp(piece[3], piece[2], 1.5)))
			{
				t = SegmentType.QUADRATIC_SEGMENT;
				piece = new Point2d[] { piece[0], q, piece[3] };
			}
			segs.add(new Segment(piece[0], t));
			for (int i = 1; i < piece.length - 1; i++)
				segs.add(new Segment(piece[i], SegmentType.CONTROL_POINT));
			last = piece[piece.length - 1];
		}
		if (last == null)
			return null;
		// The last piece's end point closes the list, typed like that piece.
		segs.add(new Segment(last, t));
		return new Spline(m_LineStyle, segs.toArray(new Segment[0]), closed, null, null);
	}

	private static Point2d lerp(Point2d a, Point2d b, double t)
	{
		return a.add(b.substract(a).scale(t));
	}

	private static boolean near(Point2d a, Point2d b)
	{
		// The tolerance is absolute, in drawing units.
		return a.distance(b) < 1e-6;
	}

	// Boehm's knot insertion of u, once
	private static void insertKnot(ArrayList<Double> knots, ArrayList<Point2d> ctrl, int p, double u)
	{
		int k = p;
		// k becomes the last span with knots[k] ≤ u, limited to the last span of the domain. The p
		// new points replace ctrl[k-p+1..k-1], the last one is inserted at k, and u is inserted
		// after knot k.
		while (k + 1 < knots.size() - p - 1 && knots.get(k + 1) <= u)
			k++;
		ArrayList<Point2d> q = new ArrayList<>();
		for (int i = k - p + 1; i <= k; i++)
		{
			double a = (u - knots.get(i)) / (knots.get(i + p) - knots.get(i));
			q.add(lerp(ctrl.get(i - 1), ctrl.get(i), a));
		}
		for (int i = k - p + 1; i < k; i++)
			ctrl.set(i, q.get(i - (k - p + 1)));
		ctrl.add(k, q.get(q.size() - 1));
		knots.add(k + 1, u);
	}

	private DraftShape text(Entity e) throws IOException
	{
		Point2d p = point(e, 10);
		double angle = Math.toRadians(e.number(50, 0));
		// The defaults match TEXT with justification 0/0, left on the baseline.
		int h = 0, v = 1;
		String s;
		if (e.m_Type.equals("TEXT"))
		{
			s = e.string(1);
			int h72 = (int) e.number(72, 0), v73 = (int) e.number(73, 0);
			if (h72 != 0 || v73 != 0)
			{
				// Justified TEXT is placed at the second point (11), except for aligned (3) and
				// fit (5), which keep the first point.
				if (e.string(11) != null && h72 != 3 && h72 != 5)
					p = point(e, 11);
				h = h72 == 1 || h72 == 4 ? 1 : (h72 == 2 ? 2 : 0);
				// TEXT group 72 maps 1 (centre) and 4 (middle) to 1, 2 (right) to 2, and all
				// others to 0. For the vertical anchor, middle (4) gives 3, and group 73 values
				// 0–3 map to 1, 2, 3, 0.
				v = h72 == 4 ? 3 : new int[] { 1, 2, 3, 0 }[Math.max(0, Math.min(3, v73))];
			}
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			// MTEXT stores long text as code 3 chunks before the final code 1 chunk; \P is a
			// paragraph break.
			for (int i = 0; i < e.m_Codes.size(); i++)
				if (e.m_Codes.get(i) == 3)
					sb.append(e.m_Values.get(i));
			sb.append(e.string(1) == null ? "" : e.string(1));
			s = sb.toString().replace("\\P", "\n");
			if (e.string(11) != null)
				angle = Math.atan2(e.number(21, 0), e.number(11, 1));
			// Attachment 1–9 runs row by row, so 5 (middle centre) gives attach 4, h = 1 and
			// VERTICAL_CENTER.
			int attach = Math.max(1, Math.min(9, (int) e.number(71, 1))) - 1;
			h = attach % 3;
			v = new int[] { TextPrimitive.FIRST_ASCENDER, TextPrimitive.VERTICAL_CENTER, TextPrimitive.LAST_DESCENDER }[attach / 3];
		}
		if (s == null || s.isEmpty())
			return null;
		// The %%d, %%p and %%c DXF codes become the degree, plus-minus and diameter signs.
		s = s.replace("%%d", "\u00b0").replace("%%D", "\u00b0").replace("%%p", "\u00b1").replace("%%P", "\u00b1")
				.replace("%%c", "\u2300").replace("%%C", "\u2300");
		double height = e.number(40, 1) / m_Scale;
		// The font size is a rounded whole number, at least 1, and the transform scales by
		// height/size so the drawn height is exact. A height of 2.4 gives size 2 and scale 1.2; a
		// height of 0.3 gives size 1 and scale 0.3.
		int size = (int) Math.max(1, Math.round(height));
		TextPrimitive text = new TextPrimitive(p);
		text.insertString(s, "SansSerif", size);
		text.setHorizontalAnchoring(h);
		text.setVerticalAnchoring(v);
		Transform2d t = Transform2d.getTranslateInstance(p.x, p.y);
		t.rotate(-angle);
		t.scale(height / size, height / size);
		text.setTransformation(t);
		return text;
	}
}

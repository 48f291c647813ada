/*
 * Writes the document's drawing to a DXF file chosen by the user. exportFile asks for a file, adds
 * the .dxf extension if needed, shows the parameter dialog and then calls write. write sets the
 * scale and opens the writer, then emits the HEADER, TABLES and ENTITIES sections. writeShapes
 * walks the shape tree recursively and hands each supported shape to its writer. Every writer goes
 * through group, point, vector and len, which read the m_Out and m_Scale fields set by write, so
 * they only work during a write call.
 */
package tallaVan;

import jApp.ModalDialog;
import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

/**
 * Writes the drawing as an ASCII DXF file (R12 layout; ELLIPSE and SPLINE are R13 entities).
 * The y axis is flipped, as drawings have y pointing down; lengths are scaled by DXFParameters.
 */
public class DXFExporter
{
	private DraftDocument	m_Document;
	private PrintWriter		m_Out;
	private double			m_Scale;	// drawing length -> DXF length

	/**
	 * Each row is index, red, green, blue; colorIndex picks the row nearest to a layer colour.
	 */
	private static final int[][] m_ACIColors =	// the basic AutoCAD color indexes
	{
		{ 1, 255, 0, 0 }, { 2, 255, 255, 0 }, { 3, 0, 255, 0 }, { 4, 0, 255, 255 },
		{ 5, 0, 0, 255 }, { 6, 255, 0, 255 }, { 7, 0, 0, 0 }, { 8, 128, 128, 128 }, { 9, 192, 192, 192 }
	};

	public DXFExporter(DraftDocument document)
	{
		m_Document = document;
	}

	// the DXF file the user chooses to save (or, for DXFImporter, to open); null if none
	static File chooseFile(DraftDocument document, boolean save)
	{
		// The chooser is the application's shared one, so the DXF filter is removed again after
		// the dialog and does not linger for other file types.
		JFileChooser chooser = document.getApplication().getFileChooser();
		FileFilter filter = new FileNameExtensionFilter("DXF files (*.dxf)", "dxf");
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
		int ret = save ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
		chooser.removeChoosableFileFilter(filter);
		return ret == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	public void exportFile()
	{
		File file = chooseFile(m_Document, true);
		if (file == null)
			return;
		// The check is case-insensitive, so "PLAN.DXF" is kept while "plan" becomes "plan.dxf".
		if (!file.getName().toLowerCase().endsWith(".dxf"))
			file = new File(file.getPath() + ".dxf");
		// If the parameter dialog is cancelled, nothing is written, even though a file was already
		// chosen.
		if (m_Document.m_DXFExportParametersDialog.showDialog() != ModalDialog.OK_OPTION)
			return;
		try
		{
			write(file);
		}
		catch (IOException e)
		{
			m_Document.showErrorMessage("Could not write " + file + ":\n" + e.getMessage(), "Export DXF");
		}
	}

	void write(File file) throws IOException
	{
		DXFParameters parameters = m_Document.m_DXFParameters;
		// The unit's convertTo(1.0) gives DXF units per drawing unit; for MM that is 25.4/72, so a
		// 72-unit line with scale 1 is written as 25.4.
		m_Scale = parameters.m_Unit.convertTo(1.0) * parameters.m_Scale;
		m_Out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1));
		try
		{
			LinkedList<Layer> layers = m_Document.getShapeSpace().getLayers();
			// The header only declares the R12 version AC1009.
			group(0, "SECTION");
			group(2, "HEADER");
			group(9, "$ACADVER");
			group(1, "AC1009");
			group(0, "ENDSEC");

			group(0, "SECTION");
			group(2, "TABLES");
			group(0, "TABLE");
			group(2, "LTYPE");
			// The table holds one linetype, CONTINUOUS, which every layer refers to in group 6.
			group(70, 1);
			group(0, "LTYPE");
			group(2, "CONTINUOUS");
			group(70, 0);
			group(3, "Solid line");
			// Group 72 is the alignment code 65, the letter 'A'; a pattern length of 0 makes the
			// line solid.
			group(72, 65);
			group(73, 0);
			group(40, 0.0);
			group(0, "ENDTAB");
			group(0, "TABLE");
			group(2, "LAYER");
			group(70, layers.size());
			for (Layer layer : layers)
			{
				group(0, "LAYER");
				group(2, layerName(layer));
				// Layer flag 4 marks a locked layer.
				group(70, layer.isLocked() ? 4 : 0);
				int color = colorIndex(layer.getColor());
				// A negative colour number means the layer is off; for example, a hidden red layer
				// is written as -1.
				group(62, layer.isVisible() ? color : -color);
				group(6, "CONTINUOUS");
			}
			group(0, "ENDTAB");
			group(0, "ENDSEC");

			group(0, "SECTION");
			group(2, "ENTITIES");
			writeShapes(m_Document.getShapeSpace().getRootGroup());
			group(0, "ENDSEC");
			group(0, "EOF");
		}
		finally
		{
			m_Out.close();
		}
		// PrintWriter does not throw on failure; it only sets an error flag, which this check
		// turns into an IOException after closing.
		if (m_Out.checkError())
			throw new IOException("write error");
	}

	private void group(int code, String value)
	{
		// Every DXF group is two CRLF lines: the code, then the value.
		m_Out.print(code);
		m_Out.print("\r\n");
		m_Out.print(value);
		m_Out.print("\r\n");
	}

	private void group(int code, int value)
	{
		group(code, Integer.toString(value));
	}

	private void group(int code, double value)
	{
		// toPlainString avoids exponent notation: Double.toString(1.0E-5) gives "1.0E-5", but this
		// writes "0.000010".
		group(code, BigDecimal.valueOf(value).toPlainString());
	}

	private static String layerName(Layer layer)
	{
		// Characters that DXF names may not contain become underscores, so "walls/new" becomes
		// "walls_new".
		return layer.getName().replaceAll("[<>/\\\\\":;?*|=`,]", "_");
	}

	private static int colorIndex(Color c)
	{
		// The nearest entry is found by squared RGB distance, and on a tie the earlier entry wins.
		// For example, (200,30,30) is 4825 away from red, so it gets index 1.
		int best = 7;
		int bestDistance = Integer.MAX_VALUE;
		for (int[] aci : m_ACIColors)
		{
			int dr = c.getRed() - aci[1], dg = c.getGreen() - aci[2], db = c.getBlue() - aci[3];
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDistance)
			{
				bestDistance = d;
				best = aci[0];
			}
		}
		return best;
	}

	private double len(double l)
	{
		return l * m_Scale;
	}

	private void point(int code, Point2d p)
	{
		// Y is negated to flip the axis, and code + 10 is the matching y group, so 10 pairs with
		// 20 and 11 with 21.
		group(code, p.x * m_Scale);
		group(code + 10, -p.y * m_Scale);
	}

	// a vector, which is flipped but not moved
	private Point2d vector(Point2d v)
	{
		return new Point2d(v.x * m_Scale, -v.y * m_Scale);
	}

	private void entity(String type, DraftShape shape)
	{
		// Every entity starts with its type, followed by its layer in group 8.
		group(0, type);
		group(8, layerName(shape.getLayer()));
	}

	private void writeShapes(ShapeGroup group)
	{
		// Groups are flattened recursively. Shapes of other classes and temporary reference marks
		// produce no output.
		for (DraftShape shape : group)
		{
			if (shape instanceof ShapeGroup)
				writeShapes((ShapeGroup) shape);
			else if (shape instanceof LineShape)
				writeLine((LineShape) shape);
			else if (shape instanceof ArcShape)
				writeArc((ArcShape) shape);
			else if (shape instanceof CircleShape)
			{
				CircleShape circle = (CircleShape) shape;
				entity("CIRCLE", shape);
				point(10, circle.getCenter());
				group(40, len(circle.getRadius()));
			}
			else if (shape instanceof EllipseShape)
			{
				// Handle 0 is used as the centre, and handles 1 and 2 minus the centre as the
				// conjugate radii A and B, over a full turn of t.
				Point2d[] h = ((EllipseShape) shape).getHandles(null);
				writeEllipse(shape, h[0], h[1].substract(h[0]), h[2].substract(h[0]), 0, 2 * Math.PI);
			}
			else if (shape instanceof EllipseArcShape)
				writeEllipseArc((EllipseArcShape) shape);
			else if (shape instanceof Spline)
				writeSpline((Spline) shape);
			else if (shape instanceof TextPrimitive)
				writeText((TextPrimitive) shape);
			else if (shape instanceof ReferenceMark && !((ReferenceMark) shape).isTemp())
			{
				entity("POINT", shape);
				point(10, ((ReferenceMark) shape).getPoint());
			}
		}
	}

	private void writeLine(LineShape line)
	{
		int n = line.getPointCount();
		// With fewer than two points nothing is written. An open two-point line becomes a LINE;
		// anything else becomes a POLYLINE with VERTEX entries and a closing SEQEND.
		if (n < 2)
			return;
		if (n == 2 && !line.isClosedPath())
		{
			entity("LINE", line);
			point(10, line.getPoint(0));
			point(11, line.getPoint(1));
			return;
		}
		entity("POLYLINE", line);
		// Group 66 = 1 announces that vertices follow. The polyline's own location is a dummy
		// 0,0,0, and flag 1 marks it closed.
		group(66, 1);
		group(10, 0.0);
		group(20, 0.0);
		group(30, 0.0);
		group(70, line.isClosedPath() ? 1 : 0);
		for (int i = 0; i < n; i++)
		{
			entity("VERTEX", line);
			point(10, line.getPoint(i));
		}
		entity("SEQEND", line);
	}

	// ARC goes counter-clockwise; the y flip turns the drawing's angle a into -a
	private void writeArc(ArcShape arc)
	{
		// For example, angle 0 and arc angle π/2 give a1 = 0 and a2 = -π/2; this is written from
		// 270° to 0°. Taking min and max also handles negative arc angles.
		double a1 = -arc.getAngle();
		double a2 = -(arc.getAngle() + arc.getArcAngle());
		entity("ARC", arc);
		point(10, arc.getCenter());
		group(40, len(arc.getRadius()));
		group(50, Math.toDegrees(normalize(Math.min(a1, a2))));
		group(51, Math.toDegrees(normalize(Math.max(a1, a2))));
	}

	static double normalize(double a)
	{
		// IEEEremainder returns a value in [-π, π], and negative values are shifted by 2π, so -π/2
		// becomes 3π/2.
		a = Math.IEEEremainder(a, 2 * Math.PI);
		return a < 0 ? a + 2 * Math.PI : a;
	}

	static double cross(Point2d a, Point2d b)
	{
		return a.x * b.y - a.y * b.x;
	}

	/**
	 * The ellipse C + A cos t + B sin t (A, B conjugate radii in the drawing) from t = t1
	 * counter-clockwise in t to t2, as an ELLIPSE with its principal axes.
	 */
	private void writeEllipse(DraftShape shape, Point2d c, Point2d a, Point2d b, double t1, double t2)
	{
		// The vectors are flipped and scaled first, so the axes computed below are already in DXF
		// coordinates.
		a = vector(a);
		b = vector(b);
		double aa = a.x * a.x + a.y * a.y, bb = b.x * b.x + b.y * b.y, ab = a.x * b.x + a.y * b.y;
		// The squared length aa cos²t + bb sin²t + 2ab sin t cos t has its extremes where tan 2t =
		// 2ab/(aa - bb); atan2 picks the maximum.
		double t0 = 0.5 * Math.atan2(2 * ab, aa - bb);	// parameter of the major axis
		Point2d major = a.scale(Math.cos(t0)).add(b.scale(Math.sin(t0)));
		// The minor axis is the point at t0 + π/2. The ratio is capped at 1 and is 1 when the
		// major axis is degenerate.
		Point2d minor = a.scale(-Math.sin(t0)).add(b.scale(Math.cos(t0)));
		double ratio = major.length() == 0 ? 1 : Math.min(1, minor.length() / major.length());
		// DXF parameter u = sign * (t - t0), counter-clockwise from the major axis
		double sign = cross(major, minor) >= 0 ? 1 : -1;
		double u1 = sign * (t1 - t0), u2 = sign * (t2 - t0);
		// When t runs clockwise in DXF coordinates, the parameters are negated, so start and end
		// are swapped to keep the DXF arc counter-clockwise.
		if (sign < 0)
		{
			double u = u1;
			u1 = u2;
			u2 = u;
		}
		boolean full = Math.abs(t2 - t1) >= 2 * Math.PI - 1e-9;
		entity("ELLIPSE", shape);
		point(10, c);
		group(30, 0.0);
		group(11, major.x);
		group(21, major.y);
		group(31, 0.0);
		group(40, ratio);
		group(41, full ? 0 : normalize(u1));
		double end = normalize(u2);
		// The end must exceed the start, so a wrapped end gets 2π added; for example, start 5.5
		// and end 0.5 give an end of 0.5 + 2π.
		group(42, full ? 2 * Math.PI : (end <= normalize(u1) ? end + 2 * Math.PI : end));
	}

	// parameter t of p on C + A cos t + B sin t
	private static double parameter(Point2d p, Point2d c, Point2d a, Point2d b)
	{
		Point2d d = p.substract(c);
		double det = cross(a, b);
		// Cramer's rule on d = A cos t + B sin t gives cos t = cross(d,b)/det and sin t =
		// cross(a,d)/det. The caller ensures det is not zero.
		return Math.atan2(cross(a, d) / det, cross(d, b) / det);
	}

	// the arc's start, end and direction are taken from the drawn outline
	private void writeEllipseArc(EllipseArcShape arc)
	{
		Point2d[] h = arc.getHandles(null);
		Point2d c = h[0], a = h[1].substract(c), b = h[2].substract(c);
		ArrayList<Point2d> points = new ArrayList<>();
		double[] xy = new double[6];
		// The outline is flattened to within 0.01, and close segments are skipped, leaving only
		// points.
		for (PathIterator pi = new FlatteningPathIterator(arc.getShape().getPathIterator(null), 0.01); !pi.isDone(); pi.next())
			if (pi.currentSegment(xy) != PathIterator.SEG_CLOSE)
				points.add(new Point2d(xy[0], xy[1]));
		if (points.size() < 2 || cross(a, b) == 0)
			return;
		double t1 = parameter(points.get(0), c, a, b);
		double tm = normalize(parameter(points.get(points.size() / 2), c, a, b) - t1);
		double te = normalize(parameter(points.get(points.size() - 1), c, a, b) - t1);
		// tm and te are the offsets of the midpoint and the end from the start, in [0, 2π). If te
		// is near 0, the outline closes on itself. If tm > te, the outline runs backwards in t;
		// for example, te = 3π/2 and tm = 7π/4 write the same curve from t1 + 3π/2 to t1 + 2π.
		if (te < 1e-9)
			writeEllipse(arc, c, a, b, 0, 2 * Math.PI);
		else if (tm <= te)
			writeEllipse(arc, c, a, b, t1, t1 + te);
		else
			writeEllipse(arc, c, a, b, t1 + te, t1 + 2 * Math.PI);
	}

	/** The outline as a cubic B-spline made of Bezier pieces (lines and quadratics raised to cubics). */
	private void writeSpline(Spline spline)
	{
		ArrayList<Point2d> control = new ArrayList<>();
		double[] c = new double[6];
		Point2d start = null;
		for (PathIterator pi = spline.getShape().getPathIterator(null); !pi.isDone(); pi.next())
		{
			int type = pi.currentSegment(c);
			Point2d last = control.isEmpty() ? null : control.get(control.size() - 1);
			switch (type)
			{
				case PathIterator.SEG_MOVETO:
					// Only the first MOVETO adds a point. After it, each piece adds three control
					// points after the previous end.
					if (control.isEmpty())
					{
						start = new Point2d(c[0], c[1]);
						control.add(start);
					}
					break;
				case PathIterator.SEG_LINETO:
					addCubic(control, last, new Point2d(c[0], c[1]));
					break;
				case PathIterator.SEG_QUADTO:
					Point2d q = new Point2d(c[0], c[1]), e = new Point2d(c[2], c[3]);
					// Raising a quadratic to a cubic places the inner controls two thirds of the
					// way from each end towards the quadratic control point.
					control.add(last.add(q.substract(last).scale(2.0 / 3)));
					control.add(e.add(q.substract(e).scale(2.0 / 3)));
					control.add(e);
					break;
				case PathIterator.SEG_CUBICTO:
					control.add(new Point2d(c[0], c[1]));
					control.add(new Point2d(c[2], c[3]));
					control.add(new Point2d(c[4], c[5]));
					break;
				case PathIterator.SEG_CLOSE:
					// A closing segment is added only if the path does not already end at its
					// start.
					if (last.distance(start) > 1e-9)
						addCubic(control, last, start);
					break;
			}
		}
		// One start point plus three per piece; for example, 7 control points give 2 pieces.
		int pieces = (control.size() - 1) / 3;
		if (pieces < 1)
			return;
		entity("SPLINE", spline);
		group(210, 0.0);
		group(220, 0.0);
		group(230, 1.0);
		// Flag 8 marks a planar spline, and its normal 0,0,1 is given just above. It has degree 3
		// and no fit points. The knot count 3·pieces + 5 equals the control count plus 4.
		group(70, 8);
		group(71, 3);
		group(72, 3 * pieces + 5);
		group(73, control.size());
		group(74, 0);
		// Clamped end knots and a triple knot at each interior integer make every piece exactly
		// its Bezier segment.
		for (int i = 0; i < 4; i++)
			group(40, 0.0);
		for (int k = 1; k < pieces; k++)
			for (int i = 0; i < 3; i++)
				group(40, (double) k);
		for (int i = 0; i < 4; i++)
			group(40, (double) pieces);
		for (Point2d p : control)
		{
			point(10, p);
			group(30, 0.0);
		}
	}

	private static void addCubic(ArrayList<Point2d> control, Point2d from, Point2d to)
	{
		// Controls at the thirds keep the cubic straight and uniformly parametrised.
		Point2d d = to.substract(from);
		control.add(from.add(d.scale(1.0 / 3)));
		control.add(from.add(d.scale(2.0 / 3)));
		control.add(to);
	}

	// TEXT for one line, MTEXT for several; the anchor of the text is the insertion point
	private void writeText(TextPrimitive text)
	{
		DefaultStyledDocument doc = text.getStyledDocument();
		String s;
		try
		{
			s = doc.getText(0, doc.getLength());
		}
		catch (BadLocationException e)
		{
			return;
		}
		// Trailing newlines are dropped, so text that is only newlines writes nothing.
		while (s.endsWith("\n"))
			s = s.substring(0, s.length() - 1);
		if (s.isEmpty())
			return;
		java.awt.geom.AffineTransform t = text.getTransform();
		// The length and angle of the transform's x column give the scale and rotation. The angle
		// is negated for the y flip, so 30° in the drawing is written as -30°.
		double scale = Math.hypot(t.getScaleX(), t.getShearY());
		double angle = -Math.toDegrees(Math.atan2(t.getShearY(), t.getScaleX()));
		// The height is the first character's font size, scaled by the transform and converted to
		// DXF units.
		double height = len(StyleConstants.getFontSize(doc.getCharacterElement(0).getAttributes()) * scale);
		int h = text.getHorizontalAnchoring();
		int v = text.getVerticalAnchoring();
		Point2d p = text.getPosition();
		if (s.indexOf('\n') < 0)
		{
			// TextPrimitive vertical anchors -> TEXT 73 (0 baseline, 1 bottom, 2 middle, 3 top)
			int valign = new int[] { 3, 0, 1, 2, 3, 0, 1, 2 }[v];
			entity("TEXT", text);
			point(10, p);
			group(40, height);
			group(1, s);
			group(50, angle);
			// The alignment groups and second point are only needed when alignment isn't the
			// default. The second point repeats the anchor.
			if (h != 0 || valign != 0)
			{
				group(72, h);
				point(11, p);
				group(73, valign);
			}
		}
		else
		{
			// Anchorings 3 and 7 give row 1, 4 to 6 give row 2, and the rest give row 0. The
			// attachment is row·3 + h + 1, so v = 5 and h = 2 give 9.
			int row = v == 3 || v == 7 ? 1 : (v >= 4 ? 2 : 0);
			entity("MTEXT", text);
			point(10, p);
			group(40, height);
			group(50, angle);
			group(71, row * 3 + h + 1);
			// MTEXT marks a paragraph break with \P.
			group(1, s.replace("\n", "\\P"));
		}
	}
}

/*
 * Turns the visible lines, polylines, arcs and circles of a DraftDocument into a G-code file.
 * generateGCodes first has collect walk the shape groups into CutPath pieces in machine
 * millimetres. Unless the UCS origin is chosen, it shifts them so a corner of their common
 * bounding box becomes (0,0). join then chains them into parts ordered by travel, and each part is
 * written as a rapid move, plunge, cutting moves and retract, with cutter compensation picked per
 * part by leftOfPath. The fields are set at the start of each generateGCodes call and read by the
 * helpers, so those helpers only work during that call.
 */
package tallaVan;

import jApp.Point2d;
import jApp.Unit;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * G-code generator of the GCodePlugin: cuts the lines, polylines, arcs and circles of the drawing.
 * Lengths given to it are in mm; the output is in units of unitSize mm (1 = mm, 25.4 = inch).
 */
public class GCodePlugin2
{
	/** A straight or circular move to m_End; arcs have a center. */
	private static class Move
	{
		/**
		 * The end point is in machine millimetres; m_Center is null for a straight G1 move and
		 * otherwise holds the arc centre, and m_CCW matters only for arcs.
		 */
		Point2D	m_End;
		Point2D	m_Center;
		boolean	m_CCW;

		Move(Point2D end, Point2D center, boolean ccw)
		{
			m_End = end;
			m_Center = center;
			m_CCW = ccw;
		}
	}

	/** A connected cut. */
	private static class CutPath
	{
		/**
		 * Moves hold only end points, so each move starts where the previous one ended, and the
		 * first move starts at m_Start.
		 */
		Point2D			m_Start;
		ArrayList<Move>	m_Moves	= new ArrayList<>();

		CutPath(Point2D start)
		{
			m_Start = start;
		}

		Point2D getEnd()
		{
			// With no moves the end is the start, so such a path passes every closed test.
			return m_Moves.isEmpty() ? m_Start : m_Moves.get(m_Moves.size() - 1).m_End;
		}

		CutPath reversed()
		{
			CutPath r = new CutPath(getEnd());
			for (int i = m_Moves.size() - 1; i >= 0; i--)
			{
				Move m = m_Moves.get(i);
				// Each reversed move ends where the original began and keeps its centre with the
				// turn flipped, so A→B→C becomes C→B→A.
				r.m_Moves.add(new Move(i > 0 ? m_Moves.get(i - 1).m_End : m_Start, m.m_Center, !m.m_CCW));
			}
			return r;
		}

		// the outline with the arcs sampled
		Path2D outline()
		{
			// Each arc is approximated by 16 chords, 15 sampled points plus the exact end; the
			// outline feeds the bounds, the containment test and area, never the emitted moves.
			Path2D.Double p = new Path2D.Double();
			p.moveTo(m_Start.getX(), m_Start.getY());
			Point2D from = m_Start;
			for (Move m : m_Moves)
			{
				if (m.m_Center != null)
				{
					double r = from.distance(m.m_Center);
					double a1 = Math.atan2(from.getY() - m.m_Center.getY(), from.getX() - m.m_Center.getX());
					double sweep = sweep(from, m);
					for (int i = 1; i < 16; i++)
					{
						double a = a1 + sweep * i / 16;
						p.lineTo(m.m_Center.getX() + r * Math.cos(a), m.m_Center.getY() + r * Math.sin(a));
					}
				}
				p.lineTo(m.m_End.getX(), m.m_End.getY());
				from = m.m_End;
			}
			p.closePath();
			return p;
		}

		// twice the signed area of the outline: positive when counter-clockwise
		double area()
		{
			// This is a shoelace sum over the sampled outline that skips SEG_CLOSE and adds the
			// closing term after the loop; for the square (0,0),(1,0),(1,1),(0,1) the terms are 0,
			// 1, 1 and a closing 0, giving 2.
			double area = 0;
			double[] c = new double[6], last = null, first = null;
			for (java.awt.geom.PathIterator pi = outline().getPathIterator(null); !pi.isDone(); pi.next())
				if (pi.currentSegment(c) != java.awt.geom.PathIterator.SEG_CLOSE)
				{
					if (last != null)
						area += last[0] * c[1] - c[0] * last[1];
					else
						first = c.clone();
					last = c.clone();
				}
			return last == null ? 0 : area + last[0] * first[1] - first[0] * last[1];
		}
	}

	// signed sweep of an arc move from 'from', in (0, 2pi] counter-clockwise or [-2pi, 0) clockwise
	private static double sweep(Point2D from, Move m)
	{
		// Both atan2 angles lie in (-pi, pi], and the difference is pushed by whole turns into the
		// wanted direction. From angle 0 to pi/2 this gives pi/2 counter-clockwise and -3pi/2
		// clockwise; a full circle gives 0, which becomes 2pi or -2pi.
		double a1 = Math.atan2(from.getY() - m.m_Center.getY(), from.getX() - m.m_Center.getX());
		double a2 = Math.atan2(m.m_End.getY() - m.m_Center.getY(), m.m_End.getX() - m.m_Center.getX());
		double s = a2 - a1;
		if (m.m_CCW)
		{
			while (s <= 1e-12)
				s += 2 * Math.PI;
		}
		else
			while (s >= -1e-12)
				s -= 2 * Math.PI;
		return s;
	}

	private AffineTransform	m_ToMachine;	// drawing -> mm
	/**
	 * collect leaves out circles whose converted radius is below this value.
	 */
	private double			m_MinRadius;
	private double			m_UnitSize;
	private String			m_Format;
	private PrintWriter		m_Out;
	private boolean			m_Comments;

	/**
	 * Every Boolean and Double argument is unboxed, so none may be null; coordinateFormat is a
	 * String.format pattern taking one double. The method returns false only after a failed write
	 * has been reported to the document.
	 */
	public boolean generateGCodes(String origin, double minCircleRadius, Boolean insertPause, double feedRate, int toolNo,
			String fileName, DraftDocument document, Boolean spindleControl, Boolean comments, Double unitSize,
			Boolean toolCompensation, Double spindleUp, Double spindleDown, Double torchOnDelay, Double torchUpVelo,
			Double torchDownVelo, Double lineEndTolerance, String coordinateFormat, String prologue, Double pathTolerance)
	{
		m_MinRadius = minCircleRadius;
		m_UnitSize = unitSize;
		m_Format = coordinateFormat;
		m_Comments = comments;

		// the cut paths in mm, with y up, placed by the origin chosen
		double mm = Unit.MM.convertTo(1.0);
		// With "coordinate_system" the drawing goes through the UCS transform and is not shifted;
		// any other origin flips y with a negative scale.
		if ("coordinate_system".equals(origin))
		{
			m_ToMachine = AffineTransform.getScaleInstance(mm, mm);
			m_ToMachine.concatenate(document.getCoordinateSystem().getToUCSTransform());
		}
		else
			m_ToMachine = AffineTransform.getScaleInstance(mm, -mm);
		ArrayList<CutPath> pieces = new ArrayList<>();
		collect(document.getShapeSpace().getRootGroup(), pieces);
		// The shift moves the chosen box corner to (0,0): an origin that starts with "right" takes
		// the maximum x, one that ends with "top" takes the maximum y, and otherwise the minimum
		// is used; "right_top" puts the top-right corner at the origin.
		if (!"coordinate_system".equals(origin) && !pieces.isEmpty())
		{
			Rectangle2D box = pieces.get(0).outline().getBounds2D();
			for (CutPath p : pieces)
				box.add(p.outline().getBounds2D());
			double x0 = origin.startsWith("right") ? box.getMaxX() : box.getMinX();
			double y0 = origin.endsWith("top") ? box.getMaxY() : box.getMinY();
			AffineTransform shift = AffineTransform.getTranslateInstance(-x0, -y0);
			for (CutPath p : pieces)
			{
				// Points are transformed in place, so each Point2D must appear in only one place,
				// which is why the full circle's end is a clone of its start.
				shift.transform(p.m_Start, p.m_Start);
				for (Move m : p.m_Moves)
				{
					shift.transform(m.m_End, m.m_End);
					if (m.m_Center != null)
						shift.transform(m.m_Center, m.m_Center);
				}
			}
		}
		// Joining comes after the shift because join starts its search at (0,0), the new origin.
		ArrayList<CutPath> parts = join(pieces, lineEndTolerance);

		try
		{
			// PrintWriter swallows write failures, so they are detected by checkError after close;
			// the FileOutputStream constructor can still throw into the same catch.
			m_Out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.US_ASCII));
			comment("TallaVan 2D G-code, " + parts.size() + " parts");
			// Only a unit size of exactly 1.0 writes G21, and any other value writes G20.
			line(m_UnitSize == 1.0 ? "G21" : "G20");
			comment(m_UnitSize == 1.0 ? "units mm" : "units inch");
			line("G90");
			line("G64 P" + format(pathTolerance));
			// line drops null and empty strings, so with compensation off, or with a blank
			// prologue, nothing is written.
			line(toolCompensation ? "G40" : null);
			line("T" + toolNo + " M6");
			line(prologue.trim());
			line("G0 Z" + format(spindleUp));

			int n = 0;
			for (CutPath part : parts)
			{
				n++;
				// The closed test here only changes the comment text; leftOfPath repeats the same
				// test itself.
				boolean closed = part.getEnd().distance(part.m_Start) <= lineEndTolerance;
				comment("part " + n + (closed ? ", closed" : ", open"));
				line("G0 X" + format(part.m_Start.getX()) + " Y" + format(part.m_Start.getY()));
				if (spindleControl)
					line("M3");
				// The dwell is printed with two decimals and does not pass through format.
				if (spindleControl && torchOnDelay > 0)
					line("G4 P" + String.format(Locale.US, "%1.2f", torchOnDelay));
				line("G1 Z" + format(spindleDown) + " F" + format(torchDownVelo));
				if (toolCompensation)
					line((leftOfPath(part, parts, lineEndTolerance) ? "G41" : "G42") + " D" + toolNo);
				// F is appended to the first cutting move only, since the feed rate stays in
				// effect for the following lines.
				String feed = " F" + format(feedRate);
				Point2D from = part.m_Start;
				for (Move m : part.m_Moves)
				{
					String xy = " X" + format(m.m_End.getX()) + " Y" + format(m.m_End.getY());
					if (m.m_Center == null)
						line("G1" + xy + feed);
					else
						line((m.m_CCW ? "G3" : "G2") + xy + " I" + format(m.m_Center.getX() - from.getX()) + " J"
								+ format(m.m_Center.getY() - from.getY()) + feed);
					feed = "";
					from = m.m_End;
				}
				if (toolCompensation)
					line("G40");
				line("G1 Z" + format(spindleUp) + " F" + format(torchUpVelo));
				if (spindleControl)
					line("M5");
				if (insertPause)
					line("M0");
			}
			line("G0 Z" + format(spindleUp));
			line("M2");
			m_Out.close();
			if (m_Out.checkError())
				throw new IOException("write error");
			return true;
		}
		catch (IOException e)
		{
			document.showErrorMessage("Could not write " + fileName + ":\n" + e.getMessage(), "G-Code Generation");
			return false;
		}
	}

	private String format(double mm)
	{
		// Millimetres are divided into the output unit: with unitSize 25.4 and pattern "%.3f",
		// 50.8 mm prints as 2.000, and Locale.US keeps the decimal point.
		return String.format(Locale.US, m_Format, mm / m_UnitSize);
	}

	private void line(String s)
	{
		if (s != null && !s.isEmpty())
			m_Out.print(s + "\n");
	}

	private void comment(String s)
	{
		// Parentheses inside the text become brackets, because G-code comments are enclosed in
		// parentheses and an inner ")" would end the comment early.
		if (m_Comments)
			line("(" + s.replace('(', '[').replace(')', ']') + ")");
	}

	private Point2D machine(Point2d p)
	{
		return m_ToMachine.transform(new Point2D.Double(p.x, p.y), null);
	}

	private void collect(ShapeGroup group, ArrayList<CutPath> pieces)
	{
		// counter-clockwise in the drawing is clockwise on the machine if m_ToMachine mirrors
		boolean mirrors = m_ToMachine.getDeterminant() < 0;
		double mm = Unit.MM.convertTo(1.0);
		// Hidden shapes and whole hidden groups are skipped, and groups are walked recursively.
		for (DraftShape shape : group)
		{
			if (!shape.isVisible())
				continue;
			if (shape instanceof ShapeGroup)
				collect((ShapeGroup) shape, pieces);
			else if (shape instanceof LineShape)
			{
				LineShape line = (LineShape) shape;
				int n = line.getPointCount();
				if (n < 2)
					continue;
				// A polyline with fewer than two points is skipped, and a closed polyline gets an
				// extra move back to a fresh copy of its first point.
				CutPath p = new CutPath(machine(line.getPoint(0)));
				for (int i = 1; i < n; i++)
					p.m_Moves.add(new Move(machine(line.getPoint(i)), null, false));
				if (line.isClosedPath())
					p.m_Moves.add(new Move(machine(line.getPoint(0)), null, false));
				pieces.add(p);
			}
			else if (shape instanceof ArcShape)
			{
				ArcShape arc = (ArcShape) shape;
				Point2d c = arc.getCenter();
				double r = arc.getRadius(), a1 = arc.getAngle(), a2 = a1 + arc.getArcAngle();
				// The arc's direction comes from the sign of its arc angle and is flipped when the
				// transform mirrors, so +pi/2 becomes clockwise under the y flip.
				CutPath p = new CutPath(machine(new Point2d(c.x + r * Math.cos(a1), c.y + r * Math.sin(a1))));
				p.m_Moves.add(new Move(machine(new Point2d(c.x + r * Math.cos(a2), c.y + r * Math.sin(a2))), machine(c),
						(arc.getArcAngle() > 0) != mirrors));
				pieces.add(p);
			}
			else if (shape instanceof CircleShape)
			{
				CircleShape circle = (CircleShape) shape;
				if (circle.getRadius() * mm < m_MinRadius)
					continue;
				Point2d c = circle.getCenter();
				Point2D start = machine(new Point2d(c.x + circle.getRadius(), c.y));
				CutPath p = new CutPath(start);
				// A full circle is one counter-clockwise move from the point at angle 0 back to a
				// copy of it; sweep reads this as a full turn.
				p.m_Moves.add(new Move((Point2D) start.clone(), machine(c), true));
				pieces.add(p);
			}
		}
	}

	/** Chains the pieces whose ends meet within the tolerance; each chain starts near the end of the last. */
	private static ArrayList<CutPath> join(ArrayList<CutPath> pieces, double tolerance)
	{
		ArrayList<CutPath> parts = new ArrayList<>();
		ArrayList<CutPath> left = new ArrayList<>(pieces);
		// Because the search starts at the origin, the first part is the one with an end nearest
		// (0,0).
		Point2D at = new Point2D.Double(0, 0);
		while (!left.isEmpty())
		{
			// the nearest piece to begin with
			int best = 0;
			boolean reverse = false;
			double bestDistance = Double.MAX_VALUE;
			// Strict comparisons keep the earliest piece on ties and prefer a start over an end; a
			// piece that is nearer by its end is reversed.
			for (int i = 0; i < left.size(); i++)
			{
				CutPath p = left.get(i);
				if (p.m_Start.distance(at) < bestDistance)
				{
					bestDistance = p.m_Start.distance(at);
					best = i;
					reverse = false;
				}
				if (p.getEnd().distance(at) < bestDistance)
				{
					bestDistance = p.getEnd().distance(at);
					best = i;
					reverse = true;
				}
			}
			CutPath part = left.remove(best);
			if (reverse)
				part = part.reversed();
			boolean grown = true;
			// A part grows only while it is open; each round appends the first remaining piece
			// that touches its end, and growth stops when a round finds none.
			while (grown && part.getEnd().distance(part.m_Start) > tolerance)
			{
				grown = false;
				for (int i = 0; i < left.size() && !grown; i++)
				{
					CutPath p = left.get(i);
					// A piece that touches by its end is reversed first; only its moves are
					// appended, so the gap within tolerance is bridged by its first move.
					if (p.getEnd().distance(part.getEnd()) <= tolerance)
						p = p.reversed();
					if (p.m_Start.distance(part.getEnd()) <= tolerance)
					{
						left.remove(i);
						part.m_Moves.addAll(p.m_Moves);
						grown = true;
					}
				}
			}
			parts.add(part);
			// The next search starts where this part ends, which keeps rapid travel short.
			at = part.getEnd();
		}
		return parts;
	}

	/**
	 * Whether the cutter goes left of the path (G41): closed outlines are cut on their outside,
	 * holes (closed outlines inside an odd number of others) on their inside; open paths left.
	 */
	private static boolean leftOfPath(CutPath part, ArrayList<CutPath> parts, double tolerance)
	{
		if (part.getEnd().distance(part.m_Start) > tolerance)
			return true;
		// depth counts the other closed parts whose outline contains this part's start point.
		int depth = 0;
		for (CutPath other : parts)
			if (other != part && other.getEnd().distance(other.m_Start) <= tolerance && other.outline().contains(part.m_Start))
				depth++;
		// A negative area means clockwise: an outer clockwise outline gives G41, the same outline
		// counter-clockwise gives G42, and a clockwise hole at depth 1 gives G42.
		boolean clockwise = part.area() < 0;
		return clockwise == (depth % 2 == 0);
	}
}

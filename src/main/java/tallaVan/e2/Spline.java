/*
 * Holds an ordered array of typed points and turns it into a Java2D path. The type on an anchor
 * point sets how the path leaves it: a straight line, a quadratic or cubic Bezier through the
 * following control points, or a Catmull-Rom run. getShape builds the path and, as a side effect,
 * the length shown by getInfo; cacheIt strokes that path and places the arrowheads. Editing
 * methods wrap each change in aboutToChange and hasChanged and call shapeChanged after it. Moving
 * a point re-aligns nearby Bezier handles by intersecting lines, and a closed spline wraps indices
 * so the last curve can end at point 0.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.PropertiesPanel;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.io.IOException;
import java.io.PrintWriter;

public final class Spline extends ArrowedShape implements AreaBoundaryInterface {
    static final long serialVersionUID = 1L;

    /**
     * Points in drawing order. LINEAR_SEGMENT goes to the next entry, QUADRATIC_SEGMENT uses one
     * following CONTROL_POINT, CUBIC_SEGMENT uses two, and SPLINE_SEGMENT starts a Catmull-Rom
     * run. CONTROL_POINT entries only shape a curve and start nothing.
     */
    private Segment[] m_Segments;
    /**
     * When true, wrap works modulo the point count and getShape ends the path with closePath.
     */
    private boolean m_IsClosed = false;
    /**
     * Reset and summed again by every getShape call and left out of serialization, so it is only
     * meaningful once the shape has been built.
     */
    private transient double m_Length;

    public Spline() {
    }

    @Override
    public void validateValues() {
        super.validateValues();
        // Each stored coordinate is checked as well as the values checked by the superclass.
        for (Segment p : m_Segments) {
            validate(p.x);
            validate(p.y);
        }
    }

    public Spline(LineStyle ls, Segment[] segs, boolean isClosed, Arrow arrow1, Arrow arrow2) {
        super(ls);
        m_Arrow1 = arrow1;
        m_Arrow2 = arrow2;
        m_IsClosed = isClosed;
        // The caller's array is stored as it is, so the caller should not reuse it afterwards.
        m_Segments = segs;
        shapeChanged();
    }

    /**
     * Adds one Catmull-Rom run to gp, adds its length to m_Length and returns the index where
     * getShape continues.
     */
    private int cacheLineSplineSegment(GeneralPath gp, int i, int n) {
        int k = i;
        // The post-increment also steps over the first non-spline point, which ends the run and is
        // part of it. With types S,S,L,... and i=0 the loop stops at i=3, so points 0 to 2 are fed
        // to the generator. If the run reaches the end, i stops at n with nothing extra.
        while (i < n && m_Segments[i++].type == SegmentType.SPLINE_SEGMENT) {
        }
        int m = (i - k) * 2;
        // The generator is told to close the curve only when the whole spline is one run starting
        // at point 0.
        boolean clse = m_IsClosed && i - k == n;
        double[] pnts = new double[m];
        for (int j = 0; j < m;) {
            pnts[j++] = m_Segments[k].x;
            pnts[j++] = m_Segments[k].y;
            k++;
        }
        // The result is read as x,y pairs and drawn as a polyline.
        pnts = CatmullRomSpline2D.generate(pnts, 100, clse);
        for (int j = 0; j < pnts.length;) {
            gp.lineTo((float) pnts[j++], (float) pnts[j++]);
            // From the second generated point on, the step from the previous pair is added to the
            // length, so the move from the earlier path point to the first generated point is not
            // counted.
            if (j >= 4) {
                double dx = pnts[j - 4] - pnts[j - 2];
                double dy = pnts[j - 3] - pnts[j - 1];
                m_Length += Math.sqrt(dx * dx + dy * dy);
            }
        }
        return i;
    }

    @Override
    protected void cacheIt() {

        if (m_Arrow1 != null) {
            int i = 0;
            // Arrow 1 points along the first two points and arrow 2 along the last two, so both
            // need at least two points.
            m_Arrow1.cacheIt(m_Segments[i].x, m_Segments[i].y, m_Segments[1].x, m_Segments[i + 1].y);
        }
        if (m_Arrow2 != null) {
            int i = m_Segments.length - 1;
            m_Arrow2.cacheIt(m_Segments[i].x, m_Segments[i].y, m_Segments[i - 1].x, m_Segments[i - 1].y);
        }
        // getShape also refreshes m_Length, so rebuilding the cache keeps the reported length
        // current.
        m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
    }



    public void paint2(java.awt.Graphics2D g2, RenderContext hints) {
        super.paint2(g2, hints);
        LineStyle.setBoxBorderPen(g2);

        // A selected spline also shows handle lines from each Bezier anchor to its stored
        // neighbours, wrapping across the ends only when closed.
        if (hints.m_Selected) {
            int n = m_Segments.length;
            for (int i = 0; i < n; i++) {
                SegmentType tpy = m_Segments[i].type;
                if (tpy == SegmentType.QUADRATIC_SEGMENT || tpy == SegmentType.CUBIC_SEGMENT) {
                    Segment p = m_Segments[i];
                    if (i > 0 || m_IsClosed) {
                        Segment p2 = m_Segments[wrap(i - 1)];
                        g2.draw(new Line2D.Double(p.x, p.y, p2.x, p2.y));
                    }
                    if ((i < n - 1) || m_IsClosed) {
                        Segment p2 = m_Segments[wrap(i + 1)];
                        g2.draw(new Line2D.Double(p.x, p.y, p2.x, p2.y));
                    }
                }
            }
        }
    }



    public void closePolyline() {
        m_IsClosed = true;
        int i;
        int m = m_Segments.length - 1;
        // Steps back over trailing control points; i ends on the last anchor.
        for (i = m_Segments.length - 1; i >= 0 && m_Segments[i].type == SegmentType.CONTROL_POINT; i--) {
        }

        // Trailing control points are kept only when they exactly complete the last curve: two
        // after a cubic anchor or one after a quadratic anchor. A linear or spline last anchor
        // keeps everything.
        if (m_Segments[i].type == SegmentType.CUBIC_SEGMENT) {
            if (m - i == 2) {
                i = m + 1;
            }
        } else if (m_Segments[i].type == SegmentType.QUADRATIC_SEGMENT) {
            if (m - i == 1) {
                i = m + 1;
            }
        } else {
            i = m + 1;
        }

        // Otherwise the array is cut to its first i entries. With types L,C,CP the cubic anchor
        // sits at index 1 with one control, so only point 0 remains.
        Segment t[] = new Segment[i];

        for (int j = 0; j < i; j++) {
            t[j] = m_Segments[j];
        }
        m_Segments = t;

        // A zero offset re-runs the handle alignment on the new last point, now that indices wrap.
        addjustHandle(i - 1, new Point2d());

        shapeChanged();

    }

    public Object clone() {
        Spline c = (Spline) super.clone();
        // Segments are copied one by one so that later edits to the clone's points do not touch
        // this spline.
        c.m_Segments = new Segment[m_Segments.length];
        for (int i = 0; i < c.m_Segments.length; i++) {
            c.m_Segments[i] = new Segment(m_Segments[i]);
        }
        return c;
    }

    private void internalAddPoint(int at, Segment p) {
        Segment t[] = new Segment[m_Segments.length + 1];
        // Entries before at stay in place and the rest shift up by one; at equal to the length
        // appends.
        for (int i = 0; i < at; i++) {
            t[i] = m_Segments[i];
        }
        for (int i = at; i < m_Segments.length; i++) {
            t[i + 1] = m_Segments[i];
        }

        t[at] = p;
        m_Segments = t;
    }

    public void insertPoint(int at, Segment p) {
        aboutToChange(this);
        internalAddPoint(at, p);
        shapeChanged();
        hasChanged(this);
    }

    public void addPoint(Point2d p, SegmentType type) {

        try {

            aboutToChange(this);

            {

                // The requested type is given to the previous last anchor, because an anchor's
                // type describes the segment that leaves it.
                int m = m_Segments.length - 1;
                if (m >= 0) {
                    if (m_Segments[m].type != SegmentType.CONTROL_POINT) {
                        m_Segments[m].type = type;
                    }

                    int n;
                    // n becomes the last anchor, or 0 when everything before it is a control
                    // point.
                    for (n = m; n > 0 && m_Segments[n].type == SegmentType.CONTROL_POINT; n--) {
                    }
                    SegmentType tp = m_Segments[n].type;
                    int k = 0;
                    if (tp == SegmentType.QUADRATIC_SEGMENT) {
                        k = 1;
                    }
                    if (tp == SegmentType.CUBIC_SEGMENT) {
                        k = 2;
                    }

                    // The new point becomes a control point while the anchor still lacks the
                    // controls its curve needs. For a cubic anchor at n=3, the points added at 4
                    // and 5 become controls and the one at 6 keeps the requested type.
                    if (m - n < k) {
                        type = SegmentType.CONTROL_POINT;
                    }
                }
            }

            Segment xp = new Segment(p, type);
            internalAddPoint(this.m_Segments.length, xp);
            if (type == SegmentType.CONTROL_POINT) {
                // A new control point is aligned at once against the tangent through its anchor.
                addjustHandle(m_Segments.length - 1, new Point2d());
            }
            shapeChanged();
            hasChanged(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePoint(int x) {
        if (x < 0 || x >= m_Segments.length) {
            return;
        }

        aboutToChange(this);

        // Neighbour types are not adjusted, so removing an anchor or control changes how the
        // following points are read.
        for (int i = x; i < m_Segments.length - 1; i++) {
            m_Segments[i] = m_Segments[i + 1];
        }
        Segment t[] = new Segment[m_Segments.length - 1];
        for (int i = 0; i < t.length; i++) {
            t[i] = m_Segments[i];
        }
        m_Segments = t;
        shapeChanged();
        hasChanged(this);
    }

    public int getPointCount() {
        return m_Segments.length;
    }

    /**
     * Out-of-range indices return null instead of throwing.
     */
    public Point2d getPoint(int i) {
        if (i < 0) {
            return null;
        }
        if (i >= m_Segments.length) {
            return null;
        }

        return m_Segments[i].asPoint2d();
    }

    public void setPoint(int i, Segment p) {
        aboutToChange(this);
        // A new array is built before the entry is replaced, so the old array object is left as it
        // was.
        Segment[] t = new Segment[m_Segments.length];
        System.arraycopy(m_Segments, 0, t, 0, t.length);
        m_Segments = t;
        m_Segments[i] = p;
        shapeChanged();
        hasChanged(this);
    }

    public void validate(ShapeSpace space) {
        super.validate(space);
    }

    public String getInfo(DraftDocument document, boolean verbose) {
        if (verbose) {
            String t = super.getInfo(document, verbose);
            // Uses the length from the last getShape call.
            t += "Length  " + formatLength(document, m_Length) + "\n";
            // The verbose listing stops after 20 points.
            for (int i = 0; i < Math.min(20, m_Segments.length); i++) {
                t += "[" + i + "] " + formatPosition(document, m_Segments[i].asPoint2d()) + "\n";
            }
            return t;
        } else {
            return "L " + formatLength(document, m_Length) + " " + getUnitName(document);
        }
    }

    public void writeXMLoutput(PrintWriter out, String tab) {
    }

    public Point2d getPathEnd(int i) {
        // 1 selects the first point; any other value selects the last.
        Segment p = (i == 1 ? m_Segments[0] : m_Segments[m_Segments.length - 1]);
        return new Point2d(p.x, p.y);
    }

    public void addPath(GeneralPath gp, int end) {
        Shape shape = this.getShape();

        PathIterator pi = shape.getPathIterator(null);
        float t[] = new float[6];
        while (!pi.isDone()) {

            // Replays every segment of this spline's path into gp, including its initial moveTo,
            // so the spline starts a new subpath there.
            switch (pi.currentSegment(t)) {
            case PathIterator.SEG_MOVETO:
                gp.moveTo(t[0], t[1]);
                break;
            case PathIterator.SEG_LINETO:
                gp.lineTo(t[0], t[1]);
                break;
            case PathIterator.SEG_QUADTO:
                gp.quadTo(t[0], t[1], t[2], t[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                gp.curveTo(t[0], t[1], t[2], t[3], t[4], t[5]);
                break;
            case PathIterator.SEG_CLOSE:
                gp.closePath();
                break;
            }
            pi.next();
        }
    }

    public Spline(LineStyle pen) {
        super(pen);
        // Starts with no points; getShape then yields an empty path.
        this.m_Segments = new Segment[0];
        shapeChanged();
    }

    /**
     * For n=5 closed: 7 maps to 2, -1 to 4 and -6 to 4. When open, the index comes back unchanged
     * and may be out of range.
     */
    private int wrap(int x) {
        if (!m_IsClosed) {
            return x;
        }
        if (x >= 0) {
            return x % m_Segments.length;
        }
        int n = m_Segments.length;
        return n - 1 - (-x - 1) % n;
    }

    private void moveHandle(int i, Point2d delta) {
        if (i < 0 || i >= m_Segments.length) {
            return;
        }
        // A new Segment replaces the entry rather than changing the old one, and the type is kept.
        m_Segments[i] = new Segment(m_Segments[i].asPoint2d().add(delta), m_Segments[i].type);
    }

    private void alingHandleOBSOLETE(int i, int d) {
        if (!m_IsClosed && (i + d + d < 0 || i + d + d >= m_Segments.length)) {
            return;
        }

        if (m_Segments[i + d].type == SegmentType.CONTROL_POINT) {
            return;
        }

        Point2d pp = m_Segments[i + d].asPoint2d();
        double l = m_Segments[i + d + d].asPoint2d().distance(pp);
        Point2d dv = pp.substract(m_Segments[i].asPoint2d());
        Point2d np = dv.scale(l / dv.length()).add(pp);
        m_Segments[i + d + d] = new Segment(np, m_Segments[i + d + d].type);
    }

    /**
     * For anchor i moving by delta, moves the adjacent control point in direction d (the one at
     * i+d) so the handle stays on the same line through the next control (at i+2d).
     */
    private void intersect(int i, int d, Point2d delta) {
        if (!m_IsClosed && (i + d + d < 0 || i + d + d >= m_Segments.length)) {
            return;
        }

        // Only a Bezier that leaves i (d>0) or arrives at i (d<0) has a handle to move.
        SegmentType st = segType(i, d);
        if (st != SegmentType.CUBIC_SEGMENT && st != SegmentType.QUADRATIC_SEGMENT) {
            return;
        }

        int i1 = wrap(i + d);
        int i2 = wrap(i + 2 * d);

        // l1 is the old anchor-to-control line shifted by delta; l2 runs through the control and
        // the point beyond it. Their crossing is the new control position.
        GeoMath.Line l1 = new GeoMath.Line(m_Segments[i].asPoint2d().add(delta), m_Segments[i1].asPoint2d().add(delta));
        GeoMath.Line l2 = new GeoMath.Line(m_Segments[i1].asPoint2d(), m_Segments[i2].asPoint2d());
        Point2d r[] = GeoMath.intersect(l1, l2);
        // When GeoMath.intersect returns null the control point stays where it is.
        if (r != null) {
            m_Segments[i1] = new Segment(r[0], m_Segments[i1].type);
        }
    }

    /**
     * After control point i moves, puts the control on the far side of the next anchor (i+d) onto
     * the line through i and that anchor, keeping the tangent through the anchor straight.
     */
    private void intersect(int i, int d) {

        if (!m_IsClosed && (i + d + d + d < 0 || i + d + d + d >= m_Segments.length)) {
            return;
        }
        int i1 = wrap(i + d);
        int i2 = wrap(i + 2 * d);
        // Nothing is done unless the neighbour in direction d is an anchor.
        if (m_Segments[i1].type == SegmentType.CONTROL_POINT) {
            return;
        }
        int i3 = wrap(i + 3 * d);
        GeoMath.Line l1 = new GeoMath.Line(m_Segments[i].asPoint2d(), m_Segments[i1].asPoint2d());
        GeoMath.Line l2 = new GeoMath.Line(m_Segments[i2].asPoint2d(), m_Segments[i3].asPoint2d());

        Point2d r[] = GeoMath.intersect(l1, l2);
        if (r != null) {
            // Only the opposite control changes; the anchor and the moved control stay fixed.
            m_Segments[i2] = new Segment(r[0], m_Segments[i2].type);
        }
    }

    /**
     * Forward, the type of anchor i itself applies. Backward, the walk skips control points to the
     * previous anchor, whose type describes the segment arriving at i.
     */
    private SegmentType segType(int i, int d) {
        if (d > 0) {
            return m_Segments[i].type;
        }
        do {
            i += d;
        } while (m_Segments[wrap(i)].type == SegmentType.CONTROL_POINT);

        return m_Segments[wrap(i)].type;
    }

    public void addjustHandle(int i, Point2d delta) {
        if (i < 0) {
            return;
        }

        // For an anchor, both handles are corrected from the current positions plus delta before
        // the anchor moves. For a control point, it moves first so that the opposite handles use
        // its new position.
        if (m_Segments[i].type != SegmentType.CONTROL_POINT) {
            intersect(i, -1, delta);
            intersect(i, 1, delta);
            moveHandle(i, delta);
        }

        else {
            moveHandle(i, delta);
            intersect(i, -1);
            intersect(i, 1);

        }
    }

    public void setHandles(Point2d handles[], int i) {
        aboutToChange(this);

        Segment t[] = new Segment[m_Segments.length];
        System.arraycopy(m_Segments, 0, t, 0, t.length);
        m_Segments = t;

        if (i >= 0) {
            // handles[i] is the new absolute position of point i, turned into an offset from where
            // the point is now; a negative i changes nothing but still signals a change.
            Point2d delta = handles[i].substract(new Point2d(m_Segments[i].x, m_Segments[i].y));

            addjustHandle(i, delta);

        }
        shapeChanged();
        hasChanged(this);
    }

    public Point2d[] getHandles(CoordinateSystem cs) {
        int n = m_Segments.length;
        if (n < 1) {
            return new Point2d[0];
        }
        Point2d t[] = new Point2d[n];
        for (int i = 0; i < n; i++) {
            t[i] = m_Segments[i].asPoint2d();
        }
        return t;
    }

    public static String getNameStatic() {
        return "Spline";
    }

    public String getName() {
        return getNameStatic();
    }

    /**
     * A quick transform skips the undo and change notifications; the points are rebuilt either way
     * with their types kept.
     */
    public void transform(Transform2d tform, TransformMode mode, boolean transformSubgroups, boolean quick) {

        if (!quick) {
            aboutToChange(this);
        }
        Segment[] t = new Segment[m_Segments.length];
        for (int i = 0; i < m_Segments.length; i++) {
            t[i] = new Segment(tform.transform(m_Segments[i].asPoint2d()), m_Segments[i].type);
        }
        m_Segments = t;

        shapeChanged();
        if (!quick) {
            hasChanged(this);
        }
    }

    @Override
    public boolean isClosedPath() {
        return m_IsClosed;
    }

    public Point2d getCenter(Point2d hint) {
        return null;
    }

    @Override
    public Point2d snapToPoint(SnapMode mode,Point2d snapAt, CoordinateSystem cs, boolean selected, ColoredImage[] icon) {
        int n = m_Segments.length;
        Point2d[] t;
        switch (mode) {
        case SNAP_TO_END:
            t = new Point2d[n];
            for (int i = 0; i < n; i++) {
                t[i] = cs.toUCS(m_Segments[i].asPoint2d());
            }
            break;
        case SNAP_TO_CENTER:
            // Midpoints are taken between stored points, control points included, pairing index i
            // with (i+1) mod n, so the last pair joins the last point to the first.
            int m = isClosedPath()?n+1:n;
            t = new Point2d[m];
            for (int i = 0; i < m; i++) {
                Point2d p1 = m_Segments[i%n].asPoint2d();
                Point2d p2 = m_Segments[(i+1)%n].asPoint2d();
                t[i] = cs.toUCS(new Point2d( (p1.x+p2.x)/2.0, (p1.y+p2.y)/2.0));
            }
            break;
        default:
            // Only end and center snapping are supported; any other mode throws.
            throw new RuntimeException("UNIMPLEMENTED SnapMode");

        }
        return GeoMath.findNearest(snapAt, t);
    }

    @Override
    public Shape getShape() {

        // Even-odd filling decides the inside for area use when the path crosses itself.
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, m_Segments.length);
        if (m_Segments.length > 0) {
            int i=0;
            int j=0;
            int n = m_Segments.length;
            gp.moveTo((float) m_Segments[0].x, (float) m_Segments[0].y);
            // The length is built again from zero alongside the path.
            this.m_Length = 0;
            try{
            while (i < n) {
                j = i;
                switch (m_Segments[i].type) {
                case CONTROL_POINT:
                    i++;
                    break;
                case LINEAR_SEGMENT:
                    // The pre-increment reads the next point as the end. On the last point this
                    // index runs past the array and the catch below takes over.
                    gp.lineTo((float) m_Segments[++i].x, (float) m_Segments[i].y);
                    m_Length += m_Segments[i - 1].asPoint2d().distance(m_Segments[i].asPoint2d());
                    break;
                case QUADRATIC_SEGMENT:
                    // The curve's length is added before i moves. Only the end point wraps; the
                    // control points must be stored after the anchor.
                    m_Length += subdivide(null,new QuadCurve2D.Double(m_Segments[i + 0].x, m_Segments[i + 0].y,
                            m_Segments[i + 1].x, m_Segments[i + 1].y,
                            m_Segments[wrap(i + 2)].x, m_Segments[wrap(i + 2)].y));

                    // The pre-increments leave i on the end point, which then starts the next
                    // segment.
                    gp.quadTo((float) m_Segments[++i].x, (float) m_Segments[i].y,
                            (float) m_Segments[wrap(++i)].x, (float) m_Segments[wrap(i)].y);

                    break;
                case CUBIC_SEGMENT:
                    
                    m_Length += subdivide(null,new CubicCurve2D.Double(m_Segments[i + 0].x, m_Segments[i + 0].y,
                            m_Segments[i + 1].x, m_Segments[i + 1].y,
                            m_Segments[i + 2].x, m_Segments[i + 2].y,
                            m_Segments[wrap(i + 3)].x, m_Segments[wrap(i + 3)].y));

                    gp.curveTo((float) m_Segments[++i].x, (float) m_Segments[i].y,
                            (float) m_Segments[++i].x, (float) m_Segments[i].y,
                            (float) m_Segments[wrap(++i)].x, (float) m_Segments[wrap(i)].y);
                    break;

                case SPLINE_SEGMENT:
                    // The run's helper returns the index to continue from.
                    i = cacheLineSplineSegment(gp, i, n);
                    break;
                default:
                    break;
                }
            }
            }catch(ArrayIndexOutOfBoundsException e) {
                // an incomplete trailing segment is drawn as straight lines
                for (i = j; i < m_Segments.length;i++) {
                    // j holds the start of the segment that failed, and these lines add nothing to
                    // m_Length.
                    gp.lineTo((float) m_Segments[i].x, (float) m_Segments[i].y);
                }
            }
            // Closing joins the last drawn point back to point 0 with a straight line.
            if (m_IsClosed) {
                gp.closePath();
            }

        }
        return gp;
    }

    public void write(DraftDocumentWriter writer) throws IOException {
        writer.object();

        writer.key("type").value("spline");
        // The version written here is read back as a number and then dropped by parse.
        writer.key("vid").value(1.0);
        writer.key("layer").value(m_Layer);

        writer.key("linestyle").value(m_LineStyle);

        writer.key("loop").value(m_IsClosed);

        writer.key("segments");
        writer.array();
        for (int i = 0; i < m_Segments.length; i++) {
            m_Segments[i].write(writer);
        }
        writer.endArray();
        writeArrows(writer);
        writer.endObject();

    }

    /**
     * Returns false for a key it does not know, so the caller can handle it; known keys always
     * return true.
     */
    public boolean parse(String key, DraftDocumentReader parser) throws IOException {
        boolean ok = true;
        if ("vid".equals(key)) {
            parser.parseLong();
        } else if ("layer".equals(key)) {
            m_Layer = parser.parseLayerRef();
        }

        else if ("linestyle".equals(key)) {
            m_LineStyle = parser.parseLineStyleRef();
        }

        else if ("loop".equals(key)) {
            m_IsClosed = parser.parseBoolean();
        }

        else if ("segments".equals(key)) {
            parser.expect('[');
            // Each parsed segment is appended by copying into an array one longer; a segment whose
            // parse fails is skipped.
            while (parser.curChar() != ']') {
                Segment seg = new Segment();
                if (seg.parse(parser)) {
                    // The no-argument constructor leaves the array null until segments are read.
                    if (m_Segments == null) {
                        m_Segments = new Segment[0];
                    }
                    Segment t[] = new Segment[m_Segments.length + 1];
                    System.arraycopy(m_Segments, 0, t, 0, m_Segments.length);
                    m_Segments = t;
                    m_Segments[m_Segments.length - 1] = seg;
                }
                parser.expectCommaOr(']');
            }
            parser.expect(']');
        } else {
            return false;
        }

        return ok;
    }

    @Override
    public void initPropertyEditor(DraftDocument document, PropertiesPanel propertiesPanel) {

        propertiesPanel.addLabel("Spline");

        ShapeProperty.Accessor accessor;

        // Toggling Closed line records undo state and rebuilds the shape, without changing the
        // points.
        accessor = new ShapeProperty.Accessor() {

            public Object getValue() {
                return Spline.this.m_IsClosed;
            }

            public void setValue(Object value) {
                Spline.this.aboutToChange(Spline.this);
                Spline.this.m_IsClosed = (Boolean) value;
                Spline.this.shapeChanged();
                Spline.this.hasChanged(Spline.this);
            }

        };
        propertiesPanel.addCheckbox("Closed line", accessor, ShapeProperty.PropertyType.B);

        for (int i = 0; i < m_Segments.length; i++) {
            // Each field pair keeps its own index j, fixed when the panel is built.
            final int j = i;

            accessor = new ShapeProperty.Accessor() {

                public Object getValue() {
                    return new Point2d(Spline.this.m_Segments[j].x, Spline.this.m_Segments[j].y);
                }

                public void setValue(Object value) {
                    Point2d p = (Point2d) value;
                    Spline.this.setPoint(j, new Segment(p.x, p.y, Spline.this.m_Segments[j].type));
                }

            };

            // X and Y share one accessor; an edit replaces the whole point through setPoint and
            // keeps its type.
            propertiesPanel.addEntryField("X" + i, accessor, ShapeProperty.PropertyType.X);
            propertiesPanel.addEntryField("Y" + i, accessor, ShapeProperty.PropertyType.Y);

        }

    }

}

/*
 * LineShape keeps a polyline as an ordered array of points plus a flag that adds a closing segment
 * from the last point back to the first. Edits are wrapped in aboutToChange, then shapeChanged and
 * hasChanged. Queries rebuild segments on demand with modulo indexing, so the closing segment
 * wraps to point 0. getShape builds the drawn path and, as a side effect, recomputes the total
 * length that getInfo reports; cacheIt relies on it for the stroked outline and the arrow caches.
 * The remaining methods handle snapping, JSON reading and writing, and the property panel.
 */
package tallaVan.e2;

import com.tallavan.elements.Line;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.PropertiesPanel;
import tallaVan.commands.SnapCommand;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;

/** Basic polyline
 * 
 */
public final class LineShape extends ArrowedShape implements AreaBoundaryInterface, JSONSerializable, Line {
	
	static final long serialVersionUID = 1L;

	/**
	 * Ordered vertices; holds no closing copy of the first point, since the closed flag supplies
	 * that segment.
	 */
	private Point2d[] m_Points;
	private boolean m_IsClosed = false;
	
	/** Sets the style to closed polyline or open polyline (line.) */
	public void setClosedPath(boolean closed){
		m_IsClosed = closed;
	}
	
	/** Default (empty) line shape. */
	public LineShape(){
	}

	
	public LineShape(LineShape l) {
		// Copies the style, closed flag and arrows but starts with no points.
		this(l.m_LineStyle, new Point2d[0], l.m_IsClosed, l.m_Arrow1, l.m_Arrow2);
	}
	
	/** Constructor which specifies internal state. */
	public LineShape(LineStyle lineStyle, Point2d[] points, boolean isClosed, Arrow arrow1, Arrow arrow2){
		super(lineStyle);

		m_Points = new Point2d[points.length];
		System.arraycopy(points, 0, m_Points, 0, points.length);
		
		this.m_IsClosed = isClosed;
		m_Arrow1 = arrow1;
		m_Arrow2 = arrow2;
		shapeChanged();
	}
	
	/** Replaces this shape with a bunch of line shapes. */
	public void explode(DraftDocument doc)
	{
		int m = m_Points.length;
		// An open line has one segment fewer than its points, a closed one as many; e.g. 3 closed
		// points give 3 lines, the last from point 2 to point 0.
		int n = m - 1 + (m_IsClosed?1:0);
		for (int i = 0; i < n; i++) {
			LineShape nl = new LineShape(getLineStyle());
			nl.addPoint(m_Points[i]);
			nl.addPoint(m_Points[(i+1) % m]);
			// Each piece goes in after the original and joins the selection; the original is
			// removed only after all pieces exist.
			doc.insertAfter(nl, this, null);
			doc.getSelection().add(nl);
		}
		doc.remove(this);
	}
	
	/** Connect the points on this shape. */
	public void closePolyline(){
		m_IsClosed = true;
		shapeChanged();
	}
	
	public Object clone()
	{
		LineShape c = (LineShape) super.clone();
		
		c.m_Points = new Point2d[m_Points.length];
		for (int i = 0; i < c.m_Points.length; i++)
			c.m_Points[i] = new Point2d(this.m_Points[i]);
		
		return c;
	}

	private void internalAddPoint(int at, Point2d p)
	{
		// Grows the array by one; at must lie in 0..length. E.g. length 3, at 1: old points 0, 1,
		// 2 land at 0, 2, 3 and p fills slot 1.
		Point2d[] t = new Point2d[m_Points.length+1];
		for (int i=0; i<at; i++) t[i] = m_Points[i];
		for (int i=at; i<m_Points.length; i++) t[i+1] = m_Points[i];
		t[at] = p;
		m_Points = t;
	}

	
	/** Insert the given point at the given position (new subsequent point. */
	public void insertPoint(int at, Point2d p)
	{
		aboutToChange();
		this.internalAddPoint(at, p);
		shapeChanged();
		hasChanged();
	}
	
	/** Append additional point to the end of the line. */
	public void addPoint(Point2d p)
	{
		aboutToChange();
		
		internalAddPoint(m_Points.length, p);

		shapeChanged();
		hasChanged();
	}

	/** Remove the point at the given index. */
	public void removePoint(int x){
		// Out-of-range indices are ignored without signalling.
		if (x < 0 || x >= m_Points.length) return;

		aboutToChange();

		// Shifts later points left, then copies into an array one shorter, dropping the duplicated
		// last slot.
		for (int i=x; i<m_Points.length-1; i++)
			m_Points[i] = m_Points[i+1];
		
		Point2d[] t = new Point2d[m_Points.length-1];
		for (int i=0; i<t.length; i++) t[i] = m_Points[i];
		m_Points = t;

		shapeChanged();
		hasChanged();
	}
	
	/** Return the indexed line segment. */
	public GeoMath.Line getSegment(int i)
	{
		int n = getSegmentCount();
		// Only the upper bound is checked; the modulo makes the last segment of a closed line end
		// at point 0.
		if (i >= n) return null;
		
		return new GeoMath.Line(
			m_Points[i], m_Points[(i+1)%m_Points.length]);
	}
	
	/** Return the indexed segment point. */
	public Point2d getSegmentPoint(int i)
	{
		if (i < 0) return null;
		if (i < m_Points.length) return m_Points[i];
		// An index equal to the point count returns the first point, matching the wrapped end of a
		// closed line's last segment.
		if (i == m_Points.length) return m_Points[0];
		return null;
	}
	
	/** get the point count of the line shape. */
	public int getPointCount(){
		return m_Points.length;
	}

	/** Get the number of line segments that make up the polyline. */
	public int getSegmentCount(){
		// With no points an open line reports -1 segments.
		return m_Points.length + (m_IsClosed? 0 : -1);
	}

	/** Get the indexed point on the line. */
	public Point2d getPoint(int i){
		if (i<0) return null;
		if (i >= m_Points.length) return null;
		return m_Points[i];
	}
	
	/** Set the indexed point on the line. */
	public void setPoint(int i, Point2d p){
		aboutToChange(this);
		
		// The array is replaced by a copy before writing, so another holder of the old array keeps
		// its contents.
		Point2d[] t = new Point2d[m_Points.length];
		System.arraycopy(m_Points, 0, t, 0, t.length);
		m_Points = t;
		m_Points[i] = p;

		shapeChanged();
		hasChanged(this);
	}
	
	public void validate(ShapeSpace space){
		super.validate(space);
	}
	
	public String getInfo(DraftDocument document, boolean verbose){
		if (verbose){
			String t = super.getInfo(document, verbose)
					+ "Length  " + formatLength(document,m_Length) + "\n";
	
			// At most 20 points are listed; the length shown is whatever getShape last computed.
			for (int i=0; i<Math.min(20, m_Points.length); i++)
				t += "[" + i + "] " + formatPosition(document, m_Points[i]) + "\n";
	
			return t;
		} else {
			return "L " + formatLength(document, m_Length) + " " + getUnitName(document);
		}
	}
	
	public Point2d getPathEnd(int i){
		// 1 selects the first point; any other value selects the last.
		if (i == 1) return m_Points[0];
		return m_Points[m_Points.length-1];
	}
	
	public void addPath(GeneralPath gp, int end){
		boolean c = isClosedPath();
		int n = m_Points.length;
		int f = end == 1? 0 : n-1;
		// A closed line visits its start point again at the end, so the path returns to it.
		n += (c? 1 : 0);
		
		for (int i=0; i<n; i++){
			// end 1 walks forward from point 0; otherwise it walks backward from the last point.
			// E.g. 3 points, end 2, closed: indices 2, 1, 0, 2.
			int k = (end == 1? f + i : f - i + m_Points.length) % m_Points.length;
			float x = (float) m_Points[k].x;
			float y = (float) m_Points[k].y;
			
			// Only a closed line begins with moveTo; an open line continues whatever path gp
			// already holds.
			if (c) gp.moveTo(x, y);
			else gp.lineTo(x, y);
			c = false;
		}
	}

	/** Basic constructor [for line drawing.] */
	public LineShape(LineStyle pen){
		super(pen);
		m_Points = new Point2d[0];
		shapeChanged();
	}
	
	/** Line shape by two points. */
	public LineShape(LineStyle pen, Point2d p1, Point2d p2){
		this(pen);
		addPoint(p1);
		addPoint(p2);
	}

	public void setHandles(Point2d[] handles, int handle){
		aboutToChange(this);
		
		// Copy-on-write as in setPoint. A negative handle replaces every point from handles;
		// otherwise only that index changes.
		Point2d[] t = new Point2d[m_Points.length];
		System.arraycopy(m_Points, 0, t, 0, t.length);
		m_Points = t;

		if (handle < 0){
			for (int i=0; i<m_Points.length; i++)
				m_Points[i] = handles[i];
		} else{
			m_Points[handle] = handles[handle];
		}
		hasChanged(this);
		shapeChanged();
	}
	
	public Point2d[] getHandles(CoordinateSystem cs){
		if (m_Points.length == 0) return new Point2d[0];
		Point2d[] t = new Point2d[m_Points.length];
		for (int i=0; i<m_Points.length; i++)
			t[i] = m_Points[i];
		return t;
	}

	public Rectangle2d getExtents(Transform2d tform, boolean visual){
		if (m_Points.length == 0) return new Rectangle2d();
		Point2d min = null, max = null;
		for (int i=0; i<m_Points.length; i++){
			Point2d p = tform.transform(m_Points[i],null);
			min = GeoMath.min(min, p);
			max = GeoMath.max(max, p);
		}
		// Visual extents widen each side by half the line width.
		double w = (visual? m_LineStyle.getWidth()/2.0 : 0);
		return new Rectangle2d(min.x-w, min.y-w, max.x + w, max.y + w);
	}

	protected void cacheIt(){
		// The first arrow points along the first segment and the second along the last, so arrows
		// need at least two points.
		if (m_Arrow1 != null){
			int i = 0;
			m_Arrow1.cacheIt(m_Points[i].x, m_Points[i].y, m_Points[i+1].x, m_Points[i+1].y);
		}
		if (m_Arrow2 != null){
			int i = m_Points.length-1;
			m_Arrow2.cacheIt(m_Points[i].x, m_Points[i].y, m_Points[i-1].x, m_Points[i-1].y);
		}
		
		if (m_LineStyle != null){
			// getShape also refreshes m_Length here.
			m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
		}
	}

	/** Human-readable name of this shape type. */
	public static String getNameStatic(){
		return "Line";
	}
	public String getName(){
		return getNameStatic();
	}	

	/** Apply spatial transformation (affine.) */
	public void transform(Transform2d tform, TransformMode mode, boolean transformSubgroups, boolean quick){
		// A quick transform skips the change bracketing around the edit.
		if (!quick) aboutToChange(this);
		Point2d[] t = new Point2d[m_Points.length];
		for (int i=0; i<m_Points.length; i++){
			t[i] = tform.transform(m_Points[i]);
		}
		
		m_Points = t;
		shapeChanged();
		if (!quick) hasChanged(this);
	}

	public boolean isClosedPath() {
		return m_IsClosed;
	}

	/** Identify the line segment. */
	public int pickSegment(Point2d p){
		int n = m_Points.length;
		// Returns -1 when there is no segment; ties keep the lower index.
		int nc = n + (m_IsClosed? 0 : -1);
		int s = -1;
		double pd = 0;
		for (int i = 0; i < nc; i++) {
			GeoMath.Line l = new GeoMath.Line(m_Points[i%n], m_Points[(i+1)%n]);
			double d = GeoMath.distance(l, p);
			if (s < 0 || d < pd) {
				s = i;
				pd = d;
			}
		}
		return s;
	}
	
	/** Get the index of the point on the line that is nearest this point. */
	public int getPointIndex(Point2d p) {
		int j = -1;
		double l = 0;
		for (int i = 0; i < m_Points.length; i++) {
			if (j < 0 || m_Points[i].distance(p) < l)
			{
				j = i;
				l = m_Points[i].distance(p);
			}
		}
		return j;
	}
	
	/** Give an auxilliary point, determine which segment is the nearest. */
	public GeoMath.Line getSegment(Point2d p)
	{
		int i = getSegmentIndex(p);
		// Uses whatever index getSegmentIndex picks for p.
		return new GeoMath.Line(m_Points[i], m_Points[(i+1)%m_Points.length]);
	}
	
	/** Give an auxilliary point, determine which segment (index) is the nearest. */
	public int getSegmentIndex(Point2d p)
	{
		int n = m_Points.length;
		// Same nearest-segment search as pickSegment.
		int nc = n + (m_IsClosed? 0 : -1);
		double pd = 0;
		int j = -1;
		for (int i=0; i<nc; i++)
		{
			GeoMath.Line l = new GeoMath.Line(m_Points[i], m_Points[(i+1)%n]);
			double d = GeoMath.distance(l, p);
			if (j < 0 || d < pd) {
				j = i;
				pd = d;
			}
		}
		return j;
	}
	
	/** Given a point anywhere near a segment, return the midpoint of that segment. */
	public Point2d getCenter(Point2d hint){
		GeoMath.Line s = getSegment(hint);
		return new Point2d((s.x1 + s.x2) / 2, (s.y1 + s.y2) / 2);
	}
	
	/** Special snaps specific to this line. */
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected, ColoredImage[] icon) {
		int n = m_Points.length;
		int m = isClosedPath()? n: n-1;
		
		switch(mode)
		{
		case SNAP_TO_END:
		case SNAP_TO_CENTER:	// basically same thing
			// Candidates are segment midpoints followed by vertices, all in the user coordinate
			// system. E.g. 3 open points: t[0..1] are midpoints and t[2..4] are vertices.
			Point2d[] t = new Point2d[m + n];
			for (int i=0; i<m; i++)
			{
				Point2d p1 = m_Points[i];
				Point2d p2 = m_Points[(i+1)%n];
				t[i] = cs.toUCS(new Point2d((p1.x + p2.x) / 2, (p1.y + p2.y) / 2));
			}
			
			for (int i=0; i<n; i++)
			{
				t[m + i] = cs.toUCS(m_Points[i]);
			}

			int i = GeoMath.findNearestIndex(snapAt, t);
			
			// An index below m is a midpoint, so the midpoint icon goes into icon[0]; otherwise
			// the vertex icon.
			if (i < m)
				icon[0] = SnapCommand.m_SnapIconM;
			else
				icon[0] = SnapCommand.m_SnapIconV;
			
			return t[i];
		default:
			// Any mode other than end and center throws.
			throw(new RuntimeException("UNIMPLEMENTED SnapMode"));
		}
	}

	public Shape getShape(){
		// Uses even-odd filling; the capacity hint is the point count.
		GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, m_Points.length);
		
		if (m_Points.length > 0) {
			gp.moveTo(m_Points[0].x, m_Points[0].y);
			
			// The length is recomputed on every call, with the closing segment included for a
			// closed line.
			m_Length = 0;
			int n = m_Points.length;
			for (int i=1; i<n; i++) {
				gp.lineTo(m_Points[i].x, m_Points[i].y);
				m_Length += m_Points[i-1].distance(m_Points[i]);
			}
			
			if (m_IsClosed) {
				gp.closePath();
				m_Length += m_Points[m_Points.length-1].distance(m_Points[0]);
			}
		}
		
		return gp;
	}
	
	/** Total path length, recomputed in getShape(). */
	private transient double m_Length;
	
	public boolean parse(String key, DraftDocumentReader parser) throws IOException {
		// Keys the superclass handles win; the "vid" value is read and discarded, and an unknown
		// key returns false.
		if (super.parse(key, parser)) {
			return true;
		} else {
			boolean ok = true;
			
			if ("vid".equals(key)) { parser.parseLong();
			} else if ("layer".equals(key)) {m_Layer = parser.parseLayerRef();
			} else if ("linestyle".equals(key)) m_LineStyle = parser.parseLineStyleRef();
			else if ("loop".equals(key)) m_IsClosed = parser.parseBoolean();
			else if ("handles".equals(key)) m_Points = parser.parsePoint2ds();
			else ok = false;
			
			return ok;
		}
	}
	
	public void write(DraftDocumentWriter writer) throws IOException {
		writer.object();
		
		// Key names match those parse accepts; arrows are written by the superclass helper.
		writer.key("type").value("line");
		writer.key("vid").value(1.0);
		writer.key("layer").value(m_Layer);
		writer.key("linestyle").value(m_LineStyle);
		writer.key("loop").value(m_IsClosed);
		writer.key("handles").value(m_Points);
		writeArrows(writer);
		
		writer.endObject();
		
	}

	@Override
	public void initPropertyEditor(DraftDocument document, PropertiesPanel propertiesPanel) {
		
		propertiesPanel.addLabel("Polyline");
		
		// Toggling the checkbox brackets the change itself, unlike setPoint, which brackets
		// through its own call.
		ShapeProperty.Accessor closedAccessor = new ShapeProperty.Accessor(){
			public Object getValue() {
				return m_IsClosed;
			}
			public void setValue(Object value) {
				aboutToChange();
				m_IsClosed = (Boolean) value;
				shapeChanged();
				hasChanged();
			}};
		propertiesPanel.addCheckbox("Closed line", closedAccessor, ShapeProperty.PropertyType.B);
		
		for (int i=0; i<m_Points.length; i++){
				// A final copy of i, so each accessor keeps its own point index.
				final int j = i;
				ShapeProperty.Accessor pointAccessor = new ShapeProperty.Accessor(){
					public Object getValue() {
						return m_Points[j];
					}
					public void setValue(Object value) {
						setPoint(j, (Point2d) value);
					}
				};
				
				new FocusListener(){
					public void focusLost(FocusEvent e) {
						System.out.println("focusLost");
					}
					public void focusGained(FocusEvent e) {
						System.out.println("focusGained");
					}};
				
				// The X and Y fields share one accessor and differ only in property type.
				propertiesPanel.addEntryField("X"+i,pointAccessor, ShapeProperty.PropertyType.X);
				propertiesPanel.addEntryField("Y"+i,pointAccessor, ShapeProperty.PropertyType.Y);
		}
		
	}
}

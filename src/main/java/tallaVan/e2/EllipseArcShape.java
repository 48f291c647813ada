/*
 * Models an elliptical arc as a center point, two radius vectors measured from that center, and a
 * start angle and sweep angle in radians. Edits come in through set, setHandles, transform and the
 * property editor accessors. Each wraps its change in aboutToChange and hasChanged (transform
 * skips both when quick) and calls shapeChanged. getShape builds the drawable outline by aligning
 * a Java2D open arc with radius A, shearing it toward radius B and moving it to the center, and
 * cacheIt strokes that outline. parse and write carry the same keys to and from the JSON document,
 * and transformToEllipseSpace lets handle drags be turned back into angles.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.Func;
import tallaVan.PropertiesPanel;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;

public final class EllipseArcShape extends PrimitiveShape implements AreaBoundaryInterface, JSONSerializable {

    static final long serialVersionUID = 1;
    private Point2d m_Center = new Point2d();
    /**
     * Radius vectors are offsets from m_Center, not absolute points; A and B need not be
     * perpendicular, and in getShape the part of B perpendicular to A gives the arc's second
     * half-extent.
     */
    private Point2d m_RadiusA = new Point2d();
    private Point2d m_RadiusB = new Point2d();
    /**
     * Both angles are radians; getShape negates them and converts them to degrees, so a start of
     * PI/2 becomes from = -90.
     */
    private double m_ArcAngle;
    private double m_StartAngle;

	/**
	 * Stores the given Point2d references as they are, with no copy, unlike the constructor that
	 * takes the center before the angles.
	 */
	public void set(Point2d p, Point2d radiusA, Point2d radiusB, double startAngle, double arcAngle) {
        aboutToChange();
        m_Center = p;
        m_RadiusA = radiusA;
        m_RadiusB = radiusB;
        m_StartAngle = startAngle;
        m_ArcAngle = arcAngle;
        shapeChanged();
        hasChanged();
	}
    public EllipseArcShape(){}

    @Override
    public void validateValues(){
        // The superclass values are checked first, then each point and angle field.
        super.validateValues();
        validate(m_Center);
        validate(m_RadiusA);
        validate(m_RadiusB);
        validate(m_ArcAngle);
        validate(m_StartAngle);
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException {
        // Each recognised key reads its value from the parser; returning false tells the caller
        // the key was not handled here.
        boolean ok = true;
        if ("vid".equals(key)) {
            // The version number is read only to move past it; its value is not kept.
            parser.parseLong();
        } else if ("layer".equals(key)) {
            m_Layer = parser.parseLayerRef();
        } else if ("linestyle".equals(key)) {
            m_LineStyle = parser.parseLineStyleRef();
        } else if ("center".equals(key)) {
            m_Center = parser.parsePoint2d();
        } else if ("radiusa".equals(key)) {
            m_RadiusA = parser.parsePoint2d();
        } else if ("radiusb".equals(key)) {
            m_RadiusB = parser.parsePoint2d();
        } else if ("arc".equals(key)) {
            m_ArcAngle = parser.parseDouble();
        } else if ("angle".equals(key)) {
            m_StartAngle = parser.parseDouble();
        } else {
            ok = false;
        }
        return ok;
    }

    @Override
    public void write(DraftDocumentWriter writer) throws IOException {
        writer.object();
        // Keys match those parse accepts apart from type, and vid is always written as 1.0.
        writer.key("type").value("ellipsearc");
        writer.key("vid").value(1.0);
        writer.key("layer").value(this.m_Layer);
        writer.key("linestyle").value(this.m_LineStyle);
        writer.key("center").value(m_Center);
        writer.key("radiusa").value(m_RadiusA);
        writer.key("radiusb").value(m_RadiusB);
        writer.key("angle").value(m_StartAngle);
        writer.key("arc").value(m_ArcAngle);
        writer.endObject();
    }

    public EllipseArcShape(LineStyle lineStyle, Point2d center, double startAngle, double arcAngle, Point2d radiusA, Point2d radiusB) {
        super (lineStyle);
        // Copies the points, so this shape holds Point2d objects of its own; note the argument
        // order here is start, arc, A, B, unlike the other full constructor.
        m_Center=new Point2d(center);
        m_StartAngle=startAngle;
        m_ArcAngle=arcAngle;
        m_RadiusA=new Point2d(radiusA);
        m_RadiusB=new Point2d(radiusB);
        shapeChanged();
    }

    @Override
    public void validate(ShapeSpace space) {
        super.validate(space);
    }

    @Override
    public String getInfo(DraftDocument document, boolean verbose) {
	// Verbose output appends one line per property to the base info; diameters are twice the
	// radius vector lengths, so a radius A of (3,4) reports 5 and a diameter of 10.
	if(verbose) return super.getInfo(document, verbose) +
		"Center  "+formatPosition(document, this.m_Center)+"\n"+
		"Radius A "+formatLength(document, this.m_RadiusA.length())+"\n"+
		"Diameter A  "+formatLength(document, 2*this.m_RadiusA.length())+"\n"+
		"Radius B "+formatLength(document, this.m_RadiusB.length())+"\n"+
		"Diameter B  "+formatLength(document, 2*this.m_RadiusB.length())+"\n"+
		"Start  "+formatAngle(document, this.m_StartAngle)+"\n"+
		"Arc  "+formatAngle(document, this.m_ArcAngle)+"\n";
	// Short form, such as "R 5 / 2" followed by the unit name.
	return "R "+formatLength(document, this.m_RadiusA.length())+ " / " + formatLength(document, this.m_RadiusB.length())+ " " + getUnitName(document);
    }

    @Override
    public Object clone() {
        // super.clone carries the angle fields; the three points are then replaced by new Point2d
        // instances so the clone's geometry is held apart from this shape's.
        EllipseArcShape c = (EllipseArcShape)super.clone();
        c.m_Center = new Point2d(m_Center);
        c.m_RadiusA = new Point2d(m_RadiusA);
        c.m_RadiusB = new Point2d(m_RadiusB);
        return c;
    }

	public Point2d getCenter(){
		return m_Center;
	}

    public EllipseArcShape(LineStyle pen) {
        super (pen);
        shapeChanged();
    }

    public EllipseArcShape(LineStyle pen, Point2d p, Point2d pa, Point2d pb, double fa, double da) {
        super (pen);
        // Keeps the passed references without copying them.
        this.m_Center=p;
        this.m_RadiusA=pa;
        this.m_RadiusB=pb;
        this.m_StartAngle=fa;
        this.m_ArcAngle=da;
        shapeChanged();
    }

    @Override
    public Point2d[] getHandles(CoordinateSystem cs) {
        // Arc ends use the negated angles: point = center + A·cos(-angle) + B·sin(-angle), so with
        // a start of 0 the start handle lands on center + A, the same place as handle 1.
        double cos1 = java.lang.Math.cos(-m_StartAngle);
        double sin1 = java.lang.Math.sin(-m_StartAngle);
        double cos2 = java.lang.Math.cos(-m_StartAngle-m_ArcAngle);
        double sin2 = java.lang.Math.sin(-m_StartAngle-m_ArcAngle);
        Point2d a = m_RadiusA;
        Point2d b = m_RadiusB;
        // setHandles relies on this index order, so the indexes here and in its switch must stay
        // in step.
        return new Point2d[]{
            /* 0*/ m_Center,
            /* 1*/ m_Center.add(m_RadiusA),
            /* 2*/ m_Center.add(m_RadiusB),
            /* 3*/ m_Center.substract(m_RadiusA),
            /* 4*/ m_Center.substract(m_RadiusB),
            /* 5*/ m_Center.add(a.scale(cos1).add(b.scale(sin1))),
            /* 6*/ m_Center.add(a.scale(cos2).add(b.scale(sin2)))
        };
    }

    @Override
    public void setHandles(Point2d[] handles, int handle) {
        aboutToChange();
        switch(handle) {
            // Moving the center, by index 0 or -1, moves the whole arc, because the radii are
            // stored relative to it.
            case -1:m_Center=handles[0];break;
            case 0:m_Center=handles[0];break;
            case 1:m_RadiusA=handles[1].substract(m_Center);break;
            case 2:m_RadiusB=handles[2].substract(m_Center);break;
            // Handles 3 and 4 sit on the opposite side, so the vector is the center minus the
            // handle, which keeps A or B pointing the same way; with center (0,0) and handle 3 at
            // (-2,0), A becomes (2,0).
            case 3:m_RadiusA=m_Center.substract(handles[3]);break;
            case 4:m_RadiusB=m_Center.substract(handles[4]);break;
            case 5:
            case 6:
                // Dragging either angle handle recomputes both angles. Handles 5 and 6 are each
                // mapped into the ellipse's unit-circle space and GeoMath.angle is taken of each.
                // The sweep is then measured from the new start to handle 6, in the direction
                // given by the sign of the current arc.
                m_StartAngle = GeoMath.angle(transformToEllipseSpace(m_Center, m_RadiusA, m_RadiusB, handles[5]));
                m_ArcAngle = Func.modAngle(GeoMath.arcAngle(
                    m_StartAngle,
                    GeoMath.angle(transformToEllipseSpace(m_Center, m_RadiusA,m_RadiusB,handles[6])), 
                    m_ArcAngle > 0));
                break;
        }
        hasChanged();
        shapeChanged();
    }

    @Override
    public void transform(Transform2d tm, TransformMode mode, boolean transformSubgroups, boolean quick) {
	// Quick transforms skip change notification but still refresh the cached shape through
	// shapeChanged.
	if(!quick)aboutToChange();
        // The old center is kept because the radius tips must be found from it before it is
        // overwritten. The new radii are the transformed tips minus the transformed center, so a
        // pure translation leaves A and B unchanged; the angles are not touched.
        Point2d oldCenter = m_Center;
        m_Center = tm.transform(m_Center);
        m_RadiusA = tm.transform(oldCenter.add(m_RadiusA)).substract(m_Center);
        m_RadiusB = tm.transform(oldCenter.add(m_RadiusB)).substract(m_Center);
        shapeChanged();
	if(!quick)hasChanged();
    }

	@Override
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt,CoordinateSystem coordinateSystem, boolean closest, ColoredImage[]icon) {
		Point2d [] table;
		switch(mode){
			// End snapping offers the four axis tips and both arc ends, all converted to user
			// coordinates, but not the center.
			case SNAP_TO_END:
				{
					double cos1 = java.lang.Math.cos(-m_StartAngle);
					double sin1 = java.lang.Math.sin(-m_StartAngle);
					double cos2 = java.lang.Math.cos(-m_StartAngle-m_ArcAngle);
					double sin2 = java.lang.Math.sin(-m_StartAngle-m_ArcAngle);
					Point2d a = m_RadiusA;
					Point2d b = m_RadiusB;
					table = new Point2d[]{
						/* 1*/ coordinateSystem.toUCS(m_Center.add(m_RadiusA)),
						/* 2*/ coordinateSystem.toUCS(m_Center.add(m_RadiusB)),
						/* 3*/ coordinateSystem.toUCS(m_Center.substract(m_RadiusA)),
						/* 4*/ coordinateSystem.toUCS(m_Center.substract(m_RadiusB)),
						/* 5*/ coordinateSystem.toUCS(m_Center.add(a.scale(cos1).add(b.scale(sin1)))),
						/* 6*/ coordinateSystem.toUCS(m_Center.add(a.scale(cos2).add(b.scale(sin2))))
					};

					break;
				}
			case SNAP_TO_CENTER:
				table = new Point2d[]{ coordinateSystem.toUCS( m_Center ) };
				break;
			default:
				// Any other snap mode is treated as an error.
				throw new RuntimeException("UNIMPLEMENTED SnapMode");
		}
		// Returns whichever candidate lies nearest to snapAt.
		return GeoMath.findNearest(snapAt, table);
	}

    @Override
    public Shape getShape() {
        // A's unit direction sets the rotation; if A has zero length the division gives NaN and
        // the next line falls back to no rotation (cos 1, sin 0).
        double al = m_RadiusA.length();
        double cos = m_RadiusA.x/al, sin = m_RadiusA.y/al;
        if(java.lang.Double.isInfinite(cos) || java.lang.Double.isNaN(cos) || java.lang.Double.isInfinite(sin) || java.lang.Double.isNaN(sin)) {cos = 1.; sin = 0.;}
        AffineTransform rot = new AffineTransform( cos,sin, -sin,cos, 0,0 );
        // ir is the inverse rotation, used to express B in A's frame.
        AffineTransform ir = new AffineTransform( cos,-sin, sin,cos, 0,0 );

        double ra = m_RadiusA.length();
        Point2D tb = ir.transform (m_RadiusB.asPoint2D(), null);
        // In A's frame, B's y part is the arc's half-height and shx = x/y is the shear that slants
        // the vertical axis onto B; for A=(2,0) and B=(1,1) this gives ra 2, rb 1 and shx 1.
        double rb = java.lang.Math.abs(tb.getY());
        double shx = (tb.getX() / tb.getY());
        // Arc2D works in degrees, so the radians are converted and negated; an arc of PI/2 gives a
        // delta of -90.
        double delta = - m_ArcAngle * 180. / java.lang.Math.PI;
        double from = - m_StartAngle * 180. / java.lang.Math.PI;
        // Arc2D type 0 is OPEN, so no chord or pie lines are added.
        Shape t = new java.awt.geom.Arc2D.Double( -ra,-rb, 2*ra,2*rb, from, delta, 0 );
        if(ra == 0 || java.lang.Double.isInfinite(ra) || java.lang.Double.isNaN(ra)) ra = java.lang.Double.MIN_NORMAL;
        if(rb == 0 || java.lang.Double.isInfinite(rb) || java.lang.Double.isNaN(rb)) rb = java.lang.Double.MIN_NORMAL;
        // An infinite or NaN shear, which arises when B has no part perpendicular to A, is
        // replaced by 0.
        if(java.lang.Double.isInfinite(shx) || java.lang.Double.isNaN(shx)) shx = 0;
        // preConcatenate applies each step after the ones before it, so points are sheared, then
        // rotated, then moved to the center.
        AffineTransform tf = new AffineTransform();
        tf.preConcatenate( AffineTransform.getShearInstance (shx,0));
        tf.preConcatenate( rot );
        tf.preConcatenate( AffineTransform.getTranslateInstance(m_Center.x,m_Center.y));
        GeneralPath gp = new GeneralPath();
        // false means the arc is not joined to an existing segment.
        gp.append( t.getPathIterator( tf ), false );
        return gp;
    }
    @Override
    protected void cacheIt(){
        // The cache holds the outline stroked by the line style, not the bare center line.
        m_ShapeCache = m_LineStyle.createStrokedShape( getShape() );
    }

    @Override
    public String getName() {
        return "EllipseArc";
    }

    @Override
    public boolean isClosedPath() {
        return true;
    }

    @Override
	public Point2d getPathEnd( int i){
		// No path end point is given for any index.
		return null;
	}

    @Override
    public void addPath(GeneralPath gp, int i) {
        // Appended without a link to gp's current point.
        gp.append(getShape(),false);
    }

    public Point2d getCenter(Point2d hint) {
        // Returns the same center whatever hint is given.
        return m_Center;
    }

    // Maps x into the unit-circle space of the ellipse; null if the ellipse is degenerate.
    public static Point2d transformToEllipseSpace( Point2d center, Point2d radiusA, Point2d radiusB, Point2d x) {
        // Builds the same translate, rotate and shear chain as getShape, with a scale by ra and rb
        // applied first. The forward transform therefore maps the unit circle onto the ellipse,
        // and its inverse maps x back; with A=(2,0), B=(0,1) and the center at the origin, x=(2,0)
        // maps to (1,0).
        double al = radiusA.length();
        double cos = radiusA.x/al, sin = radiusA.y/al;
        AffineTransform rotatiion = new AffineTransform( cos,sin, -sin,cos, 0,0 );
        AffineTransform ir = new AffineTransform( cos,-sin, sin,cos, 0,0 );
        double ra = radiusA.length();
        Point2D tb = ir.transform (radiusB.asPoint2D(), null);
        double rb = java.lang.Math.abs(tb.getY());
        double shx = (tb.getX() / tb.getY());
        AffineTransform tf = new AffineTransform();
        tf.preConcatenate( AffineTransform.getScaleInstance(ra,rb));
        tf.preConcatenate( AffineTransform.getShearInstance (shx,0));
        tf.preConcatenate(  rotatiion );
        tf.preConcatenate( AffineTransform.getTranslateInstance(center.x,center.y));
        try {
            return new Point2d(tf.inverseTransform(x.asPoint2D(), null));
        } catch (NoninvertibleTransformException e) {
            // A singular transform ends up here; the trace is printed and null is returned.
            e.printStackTrace();
            return null;
        }
    }

	@Override
    public void initPropertyEditor(  DraftDocument document, PropertiesPanel propertiesPanel){

        propertiesPanel.addLabel("Elliptical Arc");
		// Each accessor routes edits through set, so property edits get the same change
		// notifications as handle drags.
		ShapeProperty.Accessor CP = new ShapeProperty.Accessor(){
            public Object getValue() {return m_Center;}
            public void setValue(Object value){ 
		EllipseArcShape.this.set( ( Point2d)value, m_RadiusA, m_RadiusB, m_StartAngle, m_ArcAngle );
            }
		};
        // The X and Y fields both read and write the center through CP.
        propertiesPanel.addEntryField("X", CP,ShapeProperty.PropertyType.X);
        propertiesPanel.addEntryField("Y", CP,ShapeProperty.PropertyType.Y);
		ShapeProperty.Accessor RA = new ShapeProperty.Accessor(){
            public Object getValue() {return m_RadiusA;}
            public void setValue(Object value){ 
		EllipseArcShape.this.set( m_Center, ( Point2d)value, m_RadiusB, m_StartAngle, m_ArcAngle );
            }
		};
        // The radius vectors are entered with the dX and dY field types, in line with their role
        // as offsets from the center.
        propertiesPanel.addEntryField("aX", RA,ShapeProperty.PropertyType.dX);
        propertiesPanel.addEntryField("aY", RA,ShapeProperty.PropertyType.dY);
		ShapeProperty.Accessor RB = new ShapeProperty.Accessor(){
            public Object getValue() {return m_RadiusB;}
            public void setValue(Object value){ 
		EllipseArcShape.this.set( m_Center, m_RadiusA, ( Point2d)value, m_StartAngle, m_ArcAngle );
            }
		};
        propertiesPanel.addEntryField("bX", RB,ShapeProperty.PropertyType.dX);
        propertiesPanel.addEntryField("bY", RB,ShapeProperty.PropertyType.dY);
		ShapeProperty.Accessor A = new ShapeProperty.Accessor(){
            public Object getValue() {return m_StartAngle;}
            public void setValue(Object value){ 
		// The edited value arrives as a Number, and only its double value is kept.
		EllipseArcShape.this.set( m_Center, m_RadiusA, m_RadiusB, ((Number)value).doubleValue(), m_ArcAngle );
            }
		};
        propertiesPanel.addEntryField("A",A,ShapeProperty.PropertyType.A);
		ShapeProperty.Accessor dA = new ShapeProperty.Accessor(){
            public Object getValue() {return m_ArcAngle;}
            public void setValue(Object value){
		EllipseArcShape.this.set( m_Center, m_RadiusA, m_RadiusB, m_StartAngle, ((Number)value).doubleValue() );
            }
		};
        propertiesPanel.addEntryField("dA",dA,ShapeProperty.PropertyType.dA);
	}

}

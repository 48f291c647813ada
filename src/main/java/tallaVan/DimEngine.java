/*
 * Builds dimension annotations for a drafting document as shape groups: linear, diameter and
 * radius dimensions, and arc or angle dimensions. Each builder reads styles, formats and sizes
 * from the document's dimension parameters dialog and calls createTexts to lay out the value and
 * tolerance texts around the origin. It then works in a local frame where the text lies
 * horizontal, clips the dimension line or arc against the text box, and decides where the arrows
 * and text go. The resulting lines, arcs and texts are mapped back to document coordinates and
 * collected in one ShapeGroup. The flag constants are bits that are ORed into a modifiers value
 * and tested with masks.
 */
package tallaVan;

import static geomath.GeoMath.*;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;
import jApp.Unit;

import tallaVan.e2.ArcShape;
import tallaVan.e2.Arrow;
import tallaVan.e2.CircleShape;
import tallaVan.e2.Dash;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TransformMode;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Static helpers only; the int flag constants below are single bits (1, 2, 4 … 64), so several can
 * be combined, e.g. SINGLE_ARROW|INSERT_CENTERMARK gives 40. When FORCE_ARROWS_INSIDE and
 * FORCE_ARROWS_OUTSIDE are both set, the outside test runs last and wins.
 */
public class DimEngine
{
    // The symbol used for the diameter
    public static final String DIAMETER_SYMBOL = "Ø";
    // The symbol use for a radial dimension
    public static final String RADIUS_SYMBOL = "R";
    // Flag to indicate reference lines should be drawn
    public static final int DRAW_REFLINES = 1;
    // Flag to indicate that arrow points should be indicated as outside
    public static final int FORCE_ARROWS_OUTSIDE = 2;
    // Flag to indicate that arrow points should be indicated as inside
    public static final int FORCE_ARROWS_INSIDE = 4;
    // For ordinates and diameters - only one arrow will be drawn (noway is specified where)
    public static final int SINGLE_ARROW = 8;
    // For ordinates and diameters - a second arrow will be half a line out without an arrow point
    public static final int HALF_ARROW = 16;
    // Insert a center-mark for the diameter dimension or clamped ordinate.
    public static final int INSERT_CENTERMARK = 32;
    // Force the diameter symbol to be inserted
    public static final int SHOW_DIAMETER_SYMBOL = 64;

    protected static void debugCircle( ShapeGroup group, Point2d p, double r, Transform2d back )
    {
        // Debug outline: the circle is defined by its centre and a point r above it, then mapped
        // by back like the other debug shapes.
        CircleShape l = new CircleShape( new LineStyle("") );
        l.set( new Point2d( p.x, p.y ), new Point2d( p.x, p.y + r ) );
        l.transform( back, TransformMode.POSITION_ONLY, true, false );
        group.add( l );
    }

    protected static void debugLine( ShapeGroup group, double x1, double y1, double x2, double y2, Transform2d back )
    {
        LineShape l = new LineShape( new LineStyle("") );
        l.addPoint( new Point2d( x1, y1  ) );
        l.addPoint( new Point2d( x2, y2  ) );
        // Points are given in the local dimension frame; back carries them into document
        // coordinates.
        l.transform( back, TransformMode.POSITION_ONLY, true, false );
        group.add( l );
    }

    protected static void debugBox( ShapeGroup group, double x1, double y1, double x2, double y2, Transform2d back )
    {
        debugLine( group, x1, y1, x2, y1, back );
        debugLine( group, x2, y1, x2, y2, back );
        debugLine( group, x2, y2, x1, y2, back );
        debugLine( group, x1, y2, x1, y1, back );
    }

    protected static Arrow createArrow( DraftDocument document )
    {
        // Arrow heads or plain dashes, chosen by the dialog setting; a new instance is made per
        // call so each line end owns its own arrow.
        if (document.m_DimParametersDialog.getUseArrows())
            return new Arrow( document.m_DimParametersDialog.getArrowLength(), document.m_DimParametersDialog.getArrowWidth() );
        else
            return new Dash( document.m_DimParametersDialog.getDashSize(), 0.0 );
    }

    protected static LineShape createRefLine( DraftDocument document, Point2d p1, Point2d p2 )
    {
        LineShape line = new LineShape( document.m_DimParametersDialog.getRefLineStyle() );
        Line l = new Line( p1, p2 );
        // The reference line is trimmed by the gap at one end and given the extension as a negated
        // amount at the other, so it stops short of the measured feature and runs past the
        // dimension line.
        l.shorten( document.m_DimParametersDialog.getRefGap(), - document.m_DimParametersDialog.getRefExtend() );

        line.addPoint( l.getP1() );
        line.addPoint( l.getP2() );

        return line;
    }

    static void createRefLine( DraftDocument document, ShapeGroup group, Point2d p, Point2d p2, double r, double theta )
    {
        // Radial reference line for arc dimensions: it runs along angle theta from the radius of
        // p2 (its distance from centre p) out to the arc radius r.
        double r2 = p.distance( p2 );
        LineShape ref = createRefLine( document, p.add( vector( theta, r2 ) ), p.add( vector( theta, r ) ) );
        group.add( ref );
    }

    static void createDimLine( DraftDocument document, ShapeGroup group, Point2d p, double r, double theta, double arc, Arrow arrow1, Arrow arrow2 )
    {
        ArcShape dim = new ArcShape( document.m_DimParametersDialog.getDimLineStyle() );
        // Arc of radius r around p, starting at theta and sweeping arc radians; arrows sit at the
        // ends given by setArrow1 and setArrow2.
        dim.set( p, r, theta, arc );
        dim.setArrow1( arrow1 );
        dim.setArrow2( arrow2 );
        group.add( dim );
    }

    static double getTextAngle( DraftDocument document, double a )
    {
        final double ANGLE_90D = Math.PI / 2.0;
        final double ANGLE_180D = Math.PI;

        double base_angle = document.m_DimParametersDialog.getTextAngle();
        double aa = 0.0; // non-aligned text base-angle.
        // Only aligned text follows the line angle; otherwise the text uses the base angle alone.
        if (document.m_DimParametersDialog.getAlignText())
            aa = a;

        // bring the angle into the range -90..90 degrees.
        while (aa > ANGLE_90D ) aa -= ANGLE_180D;
        while (aa < -ANGLE_90D ) aa += ANGLE_180D;

        // Folding keeps aligned text upright. For example, a line at 120° folds to -60°, and a
        // base angle of 0 then gives -60°.
        return aa + base_angle;
    }

    public static TextPrimitive createText( DraftDocument document, LinkedList texts, Point2d pos, String pretext, double value,
                                            DimFormat dimformat, DimFormat altformat )
    {
        TextPrimitive text = new TextPrimitive( pos );
        String font = document.m_DimParametersDialog.getTextFont();
        double size = document.m_DimParametersDialog.getTextSize();
        // The pattern and unit come from the DimFormat property values; the value is converted to
        // that unit before it is formatted.
        Format format = new DecimalFormat( (String)dimformat.formatPattern.getValue() );
        Unit unit = Unit.getUnit( (String)dimformat.units.getValue() );
        boolean showUnits = dimformat.showUnits.booleanValue();
        double val = unit.convertTo(value);
        String str = pretext + format.format( new Double(val) );
        if (showUnits)
            str += unit.getName();
        text.insertString( str, font, (int)size );
        // An alternate format appends a second reading in brackets to the same text primitive,
        // e.g. "25.4 [1.00in]".
        if (altformat != null)
        {
            format = new DecimalFormat( (String)altformat.formatPattern.getValue() );
            unit = Unit.getUnit( (String)altformat.units.getValue() );
            showUnits = altformat.showUnits.booleanValue();
            val = unit.convertTo(value);
            str = " [" + format.format( new Double(val) );
            if (showUnits)
                str += unit.getName();
            str += "]";
            text.insertString( str, font, (int)size );
        }
        // The size is recalculated so that getWidth and getBaseLine, used by the layout below,
        // reflect the inserted strings.
        text.recalcSize( true );
        texts.add(text);
        return text;
    }

    /**
     * Adds one or more texts to the list according to the variance mode, then shifts every text in
     * the list so their padded bounding box is centred on the origin. It returns the padded width
     * and height, which the callers use as the text box for clipping.
     */
    public static Point2d createTexts( DraftDocument document, LinkedList texts, String pretext, double value,
                                       VarianceMode variance, DimFormat dimformat, DimFormat altformat )
    {
        final double gap = document.m_DimParametersDialog.getTextGap();
        double minus, plus;
        double w = 0.0;
        try
        {
            minus = variance.minusVariance.doubleValue();
            plus = variance.plusVariance.doubleValue();
            TextPrimitive text;

            int mode = variance.varianceMode.intValue();

            // Mode 1 and 2 show the nominal value with tolerances after it. Mode 3 shows two limit
            // values, value+minus and value+plus, joined by "-". Any other mode shows the nominal
            // value only.
            switch (mode)
            {
                case 1:
                case 2:
                    text = createText( document, texts, new Point2d(0,0), pretext, value, dimformat, altformat );
                    w = text.getWidth() + gap;
                    // Symmetric tolerances collapse to one "±" text, unless mode 2 asks for them
                    // separately. For example, plus 0.1 and minus -0.1 give "±0.1" in mode 1.
                    boolean combine = plus == Math.abs(minus) && mode != 2;
                    if (!combine)
                    {
                        // Separate tolerances are stacked half a baseline above and below the
                        // nominal line, both starting one gap after the nominal text.
                        double h = text.getBaseLine() * 0.5;
                        double y1 = -h;
                        double y2 = h;
                        createText( document, texts, new Point2d(w,y1), "-", -minus, dimformat, altformat );
                        createText( document, texts, new Point2d(w,y2), "+", plus, dimformat, altformat );
                    }
                    else
                    {
                        createText( document, texts, new Point2d(w,0), "±", plus, dimformat, altformat );
                    }
                    break;
                case 3:
                    text = createText( document, texts, new Point2d(0,0), pretext, value+minus, dimformat, altformat );
                    w = text.getWidth();
                    createText( document, texts, new Point2d(w,0), "-", value+plus, dimformat, altformat );
                    break;
                default:
                    text = createText( document, texts, new Point2d(0,0), pretext, value, dimformat, altformat );
                    w = text.getWidth();
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Attempt to format dimension text resulted in " + e );
        }

        // The box spans each text from its baseline position up by its baseline height and across
        // its width.
        double maxX = - Double.MAX_VALUE;
        double maxY = - Double.MAX_VALUE;
        double minX =   Double.MAX_VALUE;
        double minY =   Double.MAX_VALUE;
        for (ListIterator i = texts.listIterator(); i.hasNext();)
        {
            TextPrimitive t = (TextPrimitive)i.next();
            Point2d p = t.getPosition();
            Point2d tl = new Point2d( p.x, p.y - t.getBaseLine() );
            Point2d br = new Point2d( p.x + t.getWidth(), p.y );
            minX = Math.min( minX, tl.x );
            minY = Math.min( minY, tl.y );
            maxX = Math.max( maxX, br.x );
            maxY = Math.max( maxY, br.y );
        }
        // The box is padded by the text gap on all sides.
        minX -= gap;
        maxX += gap;
        minY -= gap;
        maxY += gap;
        double width = maxX - minX;
        double height = maxY - minY;
        // The extra unit widens the reported size and also enters the centring shift. For example,
        // a text 20 wide and 4 high at (0,0) with gap 1 gives width 23, height 7 and a shift of
        // (-10.5, 1.5).
        double extra = 1.0;
        width += extra;
        height += extra;
        Transform2d tform = TransformFactory.getTranslateInstance(-width*0.5 - minX, -height*0.5 - minY);
        for (ListIterator i = texts.listIterator(); i.hasNext();)
        {
            TextPrimitive t = (TextPrimitive)i.next();
            t.transform( tform, TransformMode.POSITION_ONLY, true, false );
        }

        return new Point2d( width, height );
    }

    public static void insertTexts( Transform2d M, ShapeGroup group, LinkedList texts )
    {
        for (ListIterator i = texts.listIterator(); i.hasNext();)
        {
            TextPrimitive text = (TextPrimitive)i.next();
            // Positions are mapped with M; as in createTexts, the mode is POSITION_ONLY.
            text.transform( M, TransformMode.POSITION_ONLY, true, false );
            group.add( text );
        }
    }

    protected static LineShape createDimLine( DraftDocument document, Point2d p1, Point2d p2, Arrow arrow1, Arrow arrow2 )
    {
        LineShape l = new LineShape( document.m_DimParametersDialog.getDimLineStyle() );
        l.addPoint( p1 );
        l.addPoint( p2 );
        l.setArrow1( arrow1 );
        l.setArrow2( arrow2 );
        return l;
    }

    /**
     * Dimension from an origin o along direction o→d, measured to point p. It finds where the
     * dimension line meets the base line (dim) and the foot point msr on p's side, and reports the
     * distance from msr to p. Returns null when either intersection is missing or the line angle
     * cannot be computed.
     */
    public static ShapeGroup createLenDim( DraftDocument document, Point2d o, Point2d d, Point2d p )
    {
        // basic design - compute the intersection of the line built from origin + direction and a line parallel to the
        // direction vector going through the measurement point

        Line bl = new Line( o, d );
        Line dl = new Line( bl, p );
        Point2d[] ip = intersect( bl, dl );
        // Parallel or degenerate lines yield no intersection, and then no dimension is produced.
        if (ip == null || ip.length < 1)
            return null;
        Point2d dim = ip[0];

        // now repeat the same procedure starting from the measurement point, to obtain the point from where
        // to measure the distance.

        Point2d dir = d.substract( o );
        Line ml = new Line( p, dir.x, dir.y );
        Line ol = new Line( ml, o );
        ip = intersect( ol, ml );
        if (ip == null || ip.length < 1)
            return null;
        Point2d msr = ip[0];

        // get the reported measure
        double distance = msr.distance( p );

        // create the dimension item for report.
        LinkedList refs = new LinkedList();
        // The group keeps the measured point and the origin as its reference points.
        refs.add( p );
        refs.add( o );
        ShapeGroup group = new ShapeGroup( refs );

        // Only one arrowed line is drawn, from the intersection back to the origin, with a
        // reference line from p to it.
        LineShape arrow1 = createDimLine( document, dim, o, createArrow( document ), null );
        group.add( arrow1 );

        LineShape refLine1 = createRefLine( document, p, dim );
        group.add( refLine1 );

        // create the texts

        LinkedList texts = new LinkedList();
        double scale = document.getCoordinateSystem().getScale();
        DimFormat dimformat = document.m_DimParametersDialog.getLengthFormat();
        DimFormat altformat = document.m_DimParametersDialog.getAlternateFormat();
        VarianceMode variance = document.m_DimParametersDialog.getVarianceMode();
        // Model distances are divided by the coordinate system scale, so the text shows drawing
        // units.
        Point2d textSize = createTexts( document, texts, "", distance/scale, variance, dimformat, altformat );
        double textWidth = textSize.x;

        // now place the reported text on the second dimension line.
        double lineAngle = angle( o, d );
        if (Double.isNaN(lineAngle)||Double.isInfinite(lineAngle))
            return null;

        // The text runs perpendicular to the base line and is folded into the range from -135° to
        // 45°. For example, a horizontal line gives 90°, which becomes -90°.
        double textAngle = lineAngle + Math.PI * 0.5;
        if (textAngle < -Math.PI*0.75)
            textAngle += Math.PI;
        if (textAngle > Math.PI * 0.25)
            textAngle -= Math.PI;
        double gap = document.m_DimParametersDialog.getTextGap();

        // The steps run in this order: rotate, move to the intersection point, then push along the
        // direction from p to dim by half the text width plus a gap, so the text sits beyond the
        // dimension line, away from p.
        Transform2d tfm = new Transform2d();
        tfm.preConcatenate( Transform2d.getRotateInstance(textAngle) );
        tfm.preConcatenate( Transform2d.getTranslateInstance(dim.x,dim.y) );
        Point2d v = unitVector( dim.substract( p ) ).scale( textWidth /2 + gap );
        tfm.preConcatenate( Transform2d.getTranslateInstance(v.x,v.y) );
        insertTexts( tfm, group, texts );

        return group;
    }

    /**
     * Plain linear dimension: the value is the distance between the two dimension line points,
     * with no prefix and no flags.
     */
    public static ShapeGroup createLenDim( DraftDocument document, Point2d dimP1, Point2d dimP2, Point2d msrP1, Point2d msrP2, Point2d hintPt )
    {
        return createLenDim( document, dimP1, dimP2, msrP1, msrP2, hintPt, dimP1.distance(dimP2), "", 0 );
    }

    public static ShapeGroup createDiameterDim( DraftDocument document, Point2d dimP1, Point2d dimP2, Point2d msrP1, Point2d msrP2, Point2d hintPt )
    {
        // Diameter dimensions take their modifiers from the dialog's diameter mode; the symbol
        // prefix is added only when SHOW_DIAMETER_SYMBOL is set.
        int mode = document.m_DimParametersDialog.getDiameterMode();
        String symbol = "";
        if ((mode & SHOW_DIAMETER_SYMBOL) != 0)
            symbol = DIAMETER_SYMBOL;
        return createLenDim( document, dimP1, dimP2, msrP1, msrP2, hintPt, dimP1.distance(dimP2), symbol, mode );
    }

    public static ShapeGroup createRadiusDim( DraftDocument document, Point2d dimP1, Point2d dimP2, Point2d msrP1, Point2d msrP2, Point2d hintPt )
    {
        int mode = document.m_DimParametersDialog.getDiameterMode();
        String symbol = "";
        if ((mode & SHOW_DIAMETER_SYMBOL) != 0)
            symbol = RADIUS_SYMBOL;
        // Radius dimensions use the same diameter mode bits and the same symbol flag, but report
        // half the span between the dimension points with the R prefix.
        return createLenDim( document, dimP1, dimP2, msrP1, msrP2, hintPt, dimP1.distance(dimP2)/2, symbol, mode );
    }

    /**
     * Main linear layout. It moves the dimension line into a local frame centred on the line
     * midpoint, where the text box is an axis-aligned rectangle around the origin. It then clips
     * the line against that box to place the arrows inside or outside, may shift the text toward
     * the hint point, and maps everything back with the inverse transform.
     */
    public static ShapeGroup createLenDim( DraftDocument document, Point2d dimP1, Point2d dimP2, Point2d msrP1, Point2d msrP2, Point2d hintPt, double distance, String pretext, int modifiers )
    {
        LinkedList refs = new LinkedList();
        refs.add( msrP1 );
        refs.add( msrP2 );
        ShapeGroup group = new ShapeGroup( refs );

        LinkedList texts = new LinkedList();
        double scale = document.getCoordinateSystem().getScale();
        DimFormat dimformat = document.m_DimParametersDialog.getLengthFormat();
        DimFormat altformat = document.m_DimParametersDialog.getAlternateFormat();
        VarianceMode variance = document.m_DimParametersDialog.getVarianceMode();
        Point2d textSize = createTexts( document, texts, pretext, distance/scale, variance, dimformat, altformat );
        double textWidth = textSize.x;
        double textHeight = textSize.y;
        double textBaseLine = document.m_DimParametersDialog.getTextOffset();
        double cx = (dimP1.x + dimP2.x) * 0.5;
        double cy = (dimP1.y + dimP2.y) * 0.5;
        double lineAngle = angle( dimP1, dimP2 );
        if (Double.isNaN(lineAngle)||Double.isInfinite(lineAngle))
            return null;
        double textAngle = getTextAngle( document, lineAngle );

        Transform2d back = null;
        Transform2d M = new Transform2d();
        // The rotation simplifies to -textAngle, which makes the text horizontal in the local
        // frame; the translation puts the line midpoint at the origin.
        M.rotate( -lineAngle - (textAngle-lineAngle) );
        M.translate( -cx,-cy );
        // back is the inverse of M and carries local shapes and texts into document coordinates.
        back = M.getInverse();

        Point2d p1 = M.transform( dimP1, null );
        Point2d p2 = M.transform( dimP2, null );
    
        // calc the text's smallest bounding-box - centered on my (0,0)

        double w = textWidth * 0.5;
        double h = textHeight * 0.5;

        Clipper clipper = new Clipper(-w,-h,w,h);
        Point2d deltaTxt = new Point2d();

        // now clip the measurement line by the bounding box of the text.

        Point2d clip[] = clipper.clip( p1, p2 );
        // With no overlap, the group holds only its reference points.
        if (clip == null)
            return group;  // text box misses the line: nothing more is drawn

        Point2d sp1 = null;
        Point2d sp2 = null;
        Point2d ep  = null;
        Point2d op  = null;
        double  etw = 0.0;

        // The distance from the first end to where the line enters the text box is the room left
        // for an arrow shaft. If it exceeds the shaft length, the arrows point inward and end at
        // the box.
        double d = p1.distance( clip[0] );
        double saft = document.m_DimParametersDialog.getArrowSaftLength();
        boolean in = d > saft;
        if ((modifiers&FORCE_ARROWS_INSIDE) != 0)
            in = true;
        if ((modifiers&FORCE_ARROWS_OUTSIDE) != 0)
            in = false;
        if (in)
        {
            sp1 = clip[0];
            sp2 = clip[1];
        }
        else
        {
            // line is too short inside the arrow saft.
            sp1 = movePoint( p1, p2, -saft );
            sp2 = movePoint( p2, p1, -saft );
            // drop the shortened point if it could not be computed.
            if (Double.isNaN(sp1.x))
                sp1 = null;
            // additionally, check if external instructions are not to extend.
            if (clipper.outside(p1.x,p1.y,0) != 0 && (modifiers&FORCE_ARROWS_OUTSIDE) == 0)
                ; // arrows at clipped points.
            else
            {
                // include the text by extending the line.
                Line el = new Line(p1,p2);
                // Stretching the line by a thousand times its length on each end makes sure it
                // passes through the whole text box, so the clip gives the text's full extent
                // along the line.
                double exl = el.length() * 1000;
                el.shorten( -exl, -exl );
                clip = clipper.clip(el);
                if (clip != null)
                {
                    Point2d thp = M.transform( hintPt, null );
                    // The end nearer the hint point (in local coordinates) becomes ep, where the
                    // text is moved to.
                    ep   = p1.distance(thp) < p2.distance(thp) ? p1 : p2;
                    op   = ep == p1 ? p2 : p1;
                    double ss = new Point2d().distance( movePoint( ep, op, -saft ));
                    etw = clip[0].distance( clip[1] );
                    Point2d cp = new Point2d( (p1.x+p2.x) * 0.5, (p1.y+p2.y) * 0.5 );
                    // The text centre moves from the line midpoint toward ep by half its extent
                    // plus the shaft length, so the text clears the arrow on that side.
                    deltaTxt = movePoint(cp, ep, etw*0.5+ss);
                }
            }
        }

        // the line is now ready offset by the baseline.
        deltaTxt = new Point2d( deltaTxt.x, deltaTxt.y - textBaseLine );
        clipper = new Clipper(-w,-h-textBaseLine,w,h-textBaseLine);

        // the arrow points may need to be clamped to the text.
        if (ep == p1)
        {
            Point2d tp = movePoint(sp1,p1,-etw);
            if (clipper.clip( p1, tp ) == null)
                sp1 = tp;
        }
        if (ep == p2)
        {
            Point2d tp = movePoint(sp2,p2,-etw);
            if (clipper.clip( p2, tp ) == null)
                sp2 = tp;
        }

        // see if the dimension line without the arrows don't cut the text
        // if so, create dimension line.
        if (clipper.clip( p1, p2 ) == null && (modifiers&(HALF_ARROW|SINGLE_ARROW)) == 0)
        {
            LineShape l;
            if (p1.distance(p2) < sp1.distance(sp2))
                l = createDimLine( document, p1, p2, null, null );
            else
                l = createDimLine( document, sp1, sp2, null, null );
            group.add( l );
            l.transform( back, TransformMode.POSITION_ONLY, true, false );
        }

        // The centre mark uses the measured points directly in document coordinates: two crossing
        // strokes of half-length markSize, the second turned 90° by (x,y)→(-y,x).
        Point2d center = new Point2d( (msrP1.x + msrP2.x) * 0.5, (msrP1.y + msrP2.y) * 0.5 );
        if ((modifiers&INSERT_CENTERMARK) != 0)
        {
            Point2d half = new Point2d(document.m_DimParametersDialog.getMarkSize(), 0);
            LineShape line = new LineShape( document.m_DimParametersDialog.getMarkLineStyle() );
            line.addPoint( center.add( half ) );
            line.addPoint( center.substract( half ) );
            group.add(line);
            half = new Point2d(-half.y, half.x);
            line = new LineShape( document.m_DimParametersDialog.getMarkLineStyle() );
            line.addPoint( center.add( half ) );
            line.addPoint( center.substract( half ) );
            group.add(line);
        }
            
        // insert the arrows and reference lines
        boolean ca1 = true;
        boolean ca2 = true;
        // With HALF_ARROW or SINGLE_ARROW, only the end whose dimension point is nearer the hint
        // point gets an arrow and reference line.
        if ((modifiers&(HALF_ARROW|SINGLE_ARROW)) != 0)
        {
            ca1 = dimP1.distance(hintPt) < dimP2.distance(hintPt);
            ca2 = !ca1;
        }
        if (ca1)
        {
            // Each arrow is a segment from the line end to its shaft point, with the head at the
            // line end, and is mapped back to document coordinates.
            LineShape arrow1 = createDimLine( document, p1, sp1, createArrow( document ), null );
            arrow1.transform( back, null, true, false );
            group.add( arrow1 );
            // A reference line is needed only when the measured point lies off the dimension line
            // end.
            if (!msrP1.equals(dimP1))
            {
                LineShape refLine1 = createRefLine( document, msrP1, dimP1 );
                group.add( refLine1 );
            }
        }
        if (ca2)
        {
            LineShape arrow2 = createDimLine( document, p2, sp2, createArrow( document ), null );
            arrow2.transform( back, null, true, false );
            group.add( arrow2 );
            if (!msrP2.equals(dimP2))
            {
                LineShape refLine2 = createRefLine( document, msrP2, dimP2 );
                group.add( refLine2 );
            }
        }

        // The text offset is applied in the local frame first, then back maps it to document
        // coordinates.
        Transform2d tM = TransformFactory.getTranslateInstance( deltaTxt.x, deltaTxt.y );
        tM.preConcatenate(back);
        insertTexts( tM, group, texts );

        return group;
    }

    /**
     * Arc or angle dimension around centre p, starting at angle t0 and sweeping a, drawn at the
     * radius of px. A length of 0 means an angle dimension showing |a| in the angle format.
     * Otherwise the given length is shown in the length format after dividing by the scale.
     * Returns null when a crossing angle cannot be computed.
     */
    public static ShapeGroup createArcDim( DraftDocument document, Point2d p, double t0, double a, Point2d p1, Point2d p2, Point2d px, double length )
    {
        double t1 = t0 + a;
        LinkedList refs = new LinkedList();
        refs.add( p );
        refs.add( p1 );
        refs.add( p2 );
        ShapeGroup group = new ShapeGroup( refs );

        LinkedList texts = new LinkedList();
        DimFormat dimformat = length == 0.0 ? document.m_DimParametersDialog.getAngleFormat() : document.m_DimParametersDialog.getLengthFormat();
        VarianceMode variance = length == 0.0 ? document.m_DimParametersDialog.getAngleVarianceMode() : document.m_DimParametersDialog.getVarianceMode();
        double value = length == 0.0 ? Math.abs(a) : length/document.getCoordinateSystem().getScale();
        Point2d textSize = createTexts( document, texts, "", value, variance, dimformat, null );

        double theta;
        double textBaseLine = 0;
        double arcCenter = a * 0.5 + t0;
        // The text angle comes from the direction at the middle of the arc, turned by a quarter
        // turn and then folded by getTextAngle.
        theta = getTextAngle( document, -arcCenter - Math.PI * 0.5 );
 
        double r = p.distance(px);

        Transform2d M = new Transform2d();
        M.rotate( theta );
        // M rotates by theta and puts the arc midpoint at the origin, so the text box can be
        // clipped against the circle as an axis-aligned rectangle.
        M.translate( - (p.x + Math.cos(arcCenter) * r), - (p.y + Math.sin(arcCenter) * r) );
        Transform2d iM = M.getInverse();

        double baseLineOffset = document.m_DimParametersDialog.getTextOffset();
        double w = textSize.x * 0.5;
        double h = textSize.y * 0.5;

        // Unlike the linear case, the clip box is shifted down by the text offset here, and tM
        // moves the texts up by the same amount.
        Clipper clipper = new Clipper(-w,-h+baseLineOffset,w,h+baseLineOffset);
        Point2d t_p  = M.transform( p  );
        Point2d t_px = M.transform( px );
        double t_theta0 = t0 + theta;
        double t_theta1 = t_theta0 + a;

        Transform2d tM = new Transform2d(iM);
        tM.translate( 0, -baseLineOffset );

        // A non-null result gives two points where the circle crosses the text box.
        Point2d clip[] = clipper.clip( new Circle( t_p.x, t_p.y, r ) );
        if (clip != null)
        {
            // special logic to handle the given 2-crossing between circle and clipper
            // calc crossing angles
            double ca0 = angle( t_p, clip[0] );    // angle of text-extent pt #0
            if (Double.isNaN(ca0))
                return null;
            double ca1 = angle( t_p, clip[1] );    // angle of text-extent pt #1
            if (Double.isNaN(ca1))
                return null;
            // The crossings are swapped so that ca0 is the one nearer the arc start.
            if (angleDistance( t_theta0, ca0 ) > angleDistance( t_theta0, ca1 ))
            {
                // make sure that ca0 is closer to t_theta0 than ca1.
                double  temp = ca0;
                ca0 = ca1;
                ca1 = temp;
            }
            // calc text-arc
            double sign = a < 0 ? -1 : 1;
            double saftLength = document.m_DimParametersDialog.getArrowSaftLength();
            double saft0Arc = 0;
            double saft1Arc = 0;
            // textArc is the angle the text covers, measured in the sweep direction of a.
            double textArc = arcAngle( ca0, ca1, a>0 );

            // If the text covers the whole arc, only short arrow arcs are drawn. A shaft length of
            // 3 at radius 30, for example, gives 0.1 rad. The text then swings around the centre
            // to the side nearer px.
            if (Math.abs(textArc) >= Math.abs(a))
            {
                // arc fully obscured.
                saft0Arc = - sign * saftLength / r;
                saft1Arc =   sign * saftLength / r;

                double apx = angle( t_p, t_px );
                if (Double.isNaN(apx))
                    return null;
                double swing;

                if (angleDistance( apx, ca0 ) < angleDistance( apx, ca1 ))
                {
                    // ca0 is closer to the measurement point
                    swing = -0.5*(a+textArc) + saft0Arc;
                }
                else
                {
                    // ca1 is closer to the measurement point
                    swing =  0.5*(a+textArc) + saft1Arc;
                }
                Transform2d tempM = TransformFactory.getRotateInstance( swing, t_p );
                // For non-aligned text, the swing's rotation is replaced by a pure translation, so
                // the text moves along with it but keeps its angle.
                if (!document.m_DimParametersDialog.getAlignText())
                {
                    // now undo this rotation.
                    Point2d tempPt = tempM.transform( new Point2d(0,0) );
                    tempM = TransformFactory.getTranslateInstance( tempPt );
                }
                tM.concatenate( tempM );
            }
            else if (angleDistance( t_theta0, ca0 ) * r < saftLength
                    ||angleDistance( t_theta1, ca1 ) * r < saftLength)
            {
                // an arrow saft does not fit beside the text: use plain saft arcs.
                saft0Arc = - sign * saftLength / r;
                saft1Arc =   sign * saftLength / r;
            }
            else
            {
                // both arrows not obscured but the title is obscured.
                // return both arrow arcs exposed.
                saft0Arc = arcAngle( t_theta0, ca0, a>0 );
                saft1Arc = arcAngle( t_theta1, ca1, a<0 );
            }
            // Two separate arcs are drawn, each with one arrow at its own end: one starting at t0
            // and one at t1 with its own signed sweep.
            createDimLine( document, group, p, r, t0, saft0Arc, createArrow( document ), null );
            createDimLine( document, group, p, r, t1, saft1Arc, createArrow( document ), null );
        }
        else
        {
            // arc complete exposed.
            // create the main arc with both arrows.
            createDimLine( document, group, p, r, t0, a, createArrow( document ), createArrow( document ) );
        }

        // Radial reference lines run from the radius of each measured point out to the arc, at the
        // start and end angles.
        createRefLine( document, group, p, p1, r, t0 );
        createRefLine( document, group, p, p2, r, t1 );
        // The texts are placed with tM, which includes the inverse of M, the text offset and any
        // swing.
        insertTexts( tM, group, texts );
        return group;
    }
}

/*
 * Holds a block of styled text placed by an affine transformation and an anchor point, and keeps
 * its size, font metrics and bounding box in step with that text. The styled text is not
 * serialized with the other fields; it is written as RTF and rebuilt on reading, trimmed to the
 * saved length, and files using the older anchoring are moved to the current one without shifting
 * the text visually. Every transformation change goes through recalcSize, which renders the text,
 * measures it and recomputes the bounds used by the shape.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Transform2d;

import tallaVan.DraftDocument;
import tallaVan.StyledDocumentPainter;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class TextPrimitive extends DraftShape implements Serializable
{
	static private final boolean SHOW_EXTENTS=false;

	/**
	 * Horizontal anchor values used by getAnchor.
	 */
	public final static int LEFT=0, CENTER=1, RIGHT=2;
	/**
	 * Vertical anchor values; their numbers are not in top-to-bottom order, since CAPS_CENTER is 7
	 * and sits between the first-line and last-line positions.
	 */
	public final static int FIRST_ASCENDER=0;
	public final static int FIRST_BASELINE=1;
	public final static int FIRST_DESCENDER=2;
	public final static int VERTICAL_CENTER=3;
	public final static int CAPS_CENTER=7;
	public final static int LAST_ASCENDER=4;
	public final static int LAST_BASELINE=5;
	public final static int LAST_DESCENDER=6;

	public final static int LEFT_JUSTIFY=0, CENTER_JUSTIFY=1, RIGHT_JUSTIFY=2;

	static final long serialVersionUID = 1L;

	/**
	 * Character count the styled text is trimmed to after it is rebuilt from the stream.
	 */
	private int m_TextLength=0;

    /**
     * Transient because the text travels as RTF after the default fields; readObject rebuilds it.
     */
    private transient DefaultStyledDocument m_StyledDocument;
	private Transform2d m_Transformation=new Transform2d();
	/** Baseline of the first line, in pixels, as of the last recalc. */
	private double m_BaseLine;

	/** Unrotated, untransformed size of primitive, in pixels at time of last recalc */
	private Point2d m_Size=new Point2d();

	//anchor control
	private int m_Achor=CENTER;
	/**
	 * These two select the point of the unrotated text box that getTransform moves to the origin
	 * of m_Transformation.
	 */
	private int m_HorizontalAnchor=LEFT;
	private int m_VerticalAnchor=CENTER;

	private int m_FontAnchor;

	private double m_FirstAscent, m_FirstDescent;
	private double m_LastAscent, m_LastDescent;

	private int m_MaxFontSize;

	/**
	 * Right justification shifts the measured box left by its width when bounds are computed.
	 */
	private int m_Justification=LEFT_JUSTIFY;
	private transient Area m_Cache;
	transient private Shape m_CachedBoundingBox;
	transient private Rectangle2D m_CacheBounds;

	/**
	 * One RTF kit is shared by every instance and used for reading each one.
	 */
	static private RTFEditorKit m_EditorKit=new RTFEditorKit();
	static private DraftDocument m_Document;
	static private TextPrimitive m_TextPrimitive;

    /**
     * Converts an old document text primitive into a new one.
     * @param progress ProgressDialog to show progress of long processes.
     * @return New TextPrimitive converted from an old TextPrimitive.
     */
    @Override
    public tallaVan.e2.TextPrimitive converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
    {
        // The current transformation and styled document objects are passed on directly, together
        // with the cached metrics from the last recalc.
        tallaVan.e2.TextPrimitive newTextPrimitive = new tallaVan.e2.TextPrimitive(
                this.m_Transformation,
                this.m_StyledDocument,
                this.m_TextLength,
                this.m_HorizontalAnchor,
                this.m_VerticalAnchor,
                this.m_Justification,
                this.m_BaseLine,
                this.m_Size,
                this.m_Achor,
                this.m_FontAnchor,
                this.m_FirstAscent,
                this.m_FirstDescent,
                this.m_LastAscent,
                this.m_LastDescent,
                this.m_MaxFontSize);
        return newTextPrimitive;
    }

    /**
     * Checks all six matrix entries; any infinite or NaN entry replaces the transformation with a
     * newly constructed one.
     */
    private void validateTransformation(){
        double t[] = new double[6];
        m_Transformation.getMatrix(t);
        for (int i=0; i<t.length; i++)
            if (Double.isInfinite(t[i]) || Double.isNaN(t[i])) {
                System.out.println("TextPrimitive had a bad transformation, resetting");
                m_Transformation=new Transform2d();
                return;
            }
    }

    /**
     * Computes the anchor offset in unrotated text space from the size and metrics of the last
     * recalc. With a 100 by 40 box, CENTER and VERTICAL_CENTER give (50, 20); LAST_BASELINE with a
     * last descent of 5 gives y = 35.
     */
    private Point2d getAnchor(){
		double x=0, y=0;
		
		switch (m_HorizontalAnchor) {
		case LEFT: x+=0; break;
		case CENTER: x+=0.5*m_Size.x; break;
		case RIGHT: x+=m_Size.x; break;
		}
		
		switch (m_VerticalAnchor) {
		case FIRST_ASCENDER: y+=0; break;
		case FIRST_BASELINE: y+=m_FirstAscent;	 break;
		case FIRST_DESCENDER: y+=m_FirstAscent+m_FirstDescent; break;
		case VERTICAL_CENTER: y+=0.5*m_Size.y; break;
		case CAPS_CENTER: y+=0.5*(m_Size.y-m_LastDescent); break;
		case LAST_BASELINE: y+=m_Size.y-m_LastDescent; break;
		case LAST_ASCENDER: y+=m_Size.y-m_LastDescent-m_LastAscent; break;
		case LAST_DESCENDER: y+=m_Size.y; break;
		}
		
		return new Point2d(x,y);
    }

	/**
	 * Works on a copy, so the stored transformation is untouched, and offsets it by the negated
	 * anchor.
	 */
	public Transform2d getTransform(){
		Transform2d t=new Transform2d(m_Transformation);
		Point2d a=getAnchor();
		t.translate(-a.x, -a.y);
		return t;
    }

	protected void shapeChanged(){
		recalcSize(false);
    }

	/**
	 * Transforms a vector of length m_Size.y lying along the x axis, so rotation does not change
	 * the result, only the transformation's scale along that direction.
	 */
	public double getHeight(){
		return m_Transformation.transform(new Point2d(m_Size.y, 0)).substract(
			m_Transformation.transform(new Point2d(0,0)) ).length();
    }

	/**
	 * Returns early while the shape has no space unless forced; readObject forces it because the
	 * size must be known during conversion of old files.
	 */
	public void recalcSize(boolean forced) {
        if (m_Space == null && !forced) {
            return;
        }
        validateTransformation();

		StyledDocumentPainter painter=new StyledDocumentPainter();
		m_Cache=painter.render(m_StyledDocument, m_Justification, false);
		m_Size=painter.getSize(); //should be without rotation!

		//calculate max font size in transformed space
		Transform2d tf=getTransform();
		// Length of the transformed unit x vector, used as the scale; with a largest font of 12
		// and a scale of 2.0 the stored maximum is 25.
		double scale=tf.transform(new Point2d()).substract(
			tf.transform(new Point2d(1,0)) ).length();
		m_MaxFontSize=(int)(painter.getMaxFontSize()*scale)+1;
		
		m_CachedBoundingBox=null ;
		
		//baseline is not currently scaled, add if it needs to be
		m_BaseLine=painter.getBaseLine();
		m_FirstAscent=painter.getFirstAscent();
		m_FirstDescent=painter.getFirstDescent();
		m_LastAscent=painter.getLastAscent();
		m_LastDescent=painter.getLastDescent();
		// Taken again because the anchor depends on the metrics just read; the earlier transform
		// used the old anchor, which only affects translation, not the scale measured above.
		tf=getTransform();

		double w=m_Size.x, h=m_Size.y;
		
		double x=0;
		if (m_Justification==RIGHT_JUSTIFY) x=-w;
		
	
		//calculate the four corners
		Point2d p1=tf.transform(new Point2d(x, 0));
		Point2d p2=tf.transform(new Point2d(x, h));
		Point2d p3=tf.transform(new Point2d(x+w, 0));
		Point2d p4=tf.transform(new Point2d(x+w, h));

		m_MinX=Math.min(Math.min(p1.x,p2.x),Math.min(p3.x,p4.x));
		m_MinY=Math.min(Math.min(p1.y,p2.y),Math.min(p3.y,p4.y));
		m_MaxX=Math.max(Math.max(p1.x,p2.x),Math.max(p3.x,p4.x));
		m_MaxY=Math.max(Math.max(p1.y,p2.y),Math.max(p3.y,p4.y));

	}
	
	/**
	 * Drops everything past len; a 12-character document trimmed to 10 loses 2 characters starting
	 * at offset 10. Errors are printed, not thrown.
	 */
	private static void trimText (StyledDocument document, int len)
	{
		if (document.getLength()>len) {
			try {
				document.remove(len, document.getLength()-len);
			}
			catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * The default fields must be read first, since the RTF text follows them in the stream and is
	 * read into a new document at offset 0.
	 */
	private void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException,
		BadLocationException
	{
		s.defaultReadObject();

		m_StyledDocument=new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		m_EditorKit.read  (s, m_StyledDocument, 0);

		trimText(m_StyledDocument, m_TextLength);

		// An anchor of FIRST_ASCENDER marks the older anchoring scheme.
		if (m_Achor==FIRST_ASCENDER) {
			// Old files: switch to the current anchoring and shift the
			// text so it stays where it was

			m_Achor=CENTER;
			m_VerticalAnchor=FIRST_BASELINE;

			recalcSize(true);  // size must be known
			
			// The shift is one and a half times the text height, measured along the transformed y
			// direction from the transformed origin.
			Point2d origin=m_Transformation.transform(new Point2d(0,0));
			Point2d shifted=m_Transformation.transform(new Point2d(0,getHeight() *3/2));

			Point2d dlt=shifted.substract(origin);
			Transform2d tf=(Transform2d)Transform2d.getTranslateInstance(dlt.x, dlt.y);
			transform (tf, false);

		}
    }

	/**
	 * The transformation is copied before concatenating because the same object may be held
	 * elsewhere, for example by an element built by converToNewElements; shapeChanged then
	 * recomputes size and bounds if the shape is in a space.
	 */
	public void transform (Transform2d bt, boolean quick){
		m_Transformation=new Transform2d(m_Transformation); //duplicate first
		m_Transformation.preConcatenate(bt);

		// don't use the supers values, as they include cached values

		shapeChanged();

	}


}

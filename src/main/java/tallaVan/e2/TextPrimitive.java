/*
 * Holds a block of styled text as a Swing styled document and places it in the drawing with an
 * affine transform plus a chosen anchor point. recalcSize renders the document with
 * StyledDocumentPainter into a cached glyph area and records its local size, line metrics, a
 * scaled maximum font size and the world extents; getAnchor and getTransform then use those values
 * to position, paint and hit-test the block. The text is saved to JSON with neighbouring leaves of
 * equal style merged into fragments, and with Java serialization as RTF after the default fields.
 * Edits and transforms call shapeChanged, which re-renders only once the shape has a space unless
 * the call is forced.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.RenderContext;
import tallaVan.StyledDocumentPainter;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class TextPrimitive extends DraftShape
//==========================================
{
	private static final boolean SHOW_EXTENTS = false;
	/**
	 * Values for m_HorizontalAnchor, matched by the cases in getAnchor.
	 */
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	/**
	 * Values for m_VerticalAnchor; CAPS_CENTER takes 7 although it is listed before 4 to 6, and
	 * getAnchor switches on the numbers, not the order.
	 */
	public static final int FIRST_ASCENDER = 0;
	public static final int FIRST_BASELINE = 1;
	public static final int FIRST_DESCENDER = 2;
	public static final int VERTICAL_CENTER = 3;
	public static final int CAPS_CENTER = 7;
	public static final int LAST_ASCENDER = 4;
	public static final int LAST_BASELINE = 5;
	public static final int LAST_DESCENDER = 6;
	/**
	 * Values for m_Justification; only RIGHT_JUSTIFY (2) changes geometry here, by starting the
	 * local box at minus its width.
	 */
	public static final int LEFT_JUSTIFY = 0;
	public static final int CENTER_JUSTIFY = 1;
	public static final int RIGHT_JUSTIFY = 2;
	static final long serialVersionUID = 1;
	/**
	 * Character count kept through default serialization; after an RTF read or copy the document
	 * is cut back to this length with trimText.
	 */
	private int m_TextLength = 0;
	/**
	 * Transient because writeObject stores the document as RTF after the default fields.
	 */
	private transient DefaultStyledDocument m_StyledDocument;
	private Transform2d m_Transformation = new Transform2d();
	private double m_BaseLine;
	private Point2d m_Size = new Point2d();
	/**
	 * readObject treats 0 as an object that still needs conversion to baseline anchoring; the
	 * constructors leave it at 1 or copy it.
	 */
	private int m_Achor = 1;
	private int m_HorizontalAnchor = 0;
	private int m_VerticalAnchor = 1;
	private int m_FontAnchor;
	/**
	 * Line metrics in local units from the painter, read by getAnchor for the baseline and
	 * descender anchors.
	 */
	private double m_FirstAscent;
	private double m_FirstDescent;
	private double m_LastAscent;
	private double m_LastDescent;
	/**
	 * Largest font size scaled to drawing units plus one; 0 means never measured, which makes
	 * paint2 force a recalcSize.
	 */
	private int m_MaxFontSize;
	private int m_Justification = 0;
	/**
	 * Rendered glyph area in local units, replaced on every recalcSize and drawn by paint2.
	 */
	private transient Area m_Cache;
	private transient Shape m_CachedBoundingBox;
	private transient Rectangle2D m_CacheBounds;
	/**
	 * One RTF kit shared by copyStyledDocument, readObject and writeObject.
	 */
	private static RTFEditorKit m_EditorKit = new RTFEditorKit();
	/**
	 * Set by popuplateRightClickMenu and read by the menu item's listener, so they refer to the
	 * last primitive that added the item.
	 */
	static DraftDocument m_Document;
	private static JMenuItem m_EditTextMenuItem = new EditTextMenuItem("Edit Text", Application.getNullIcon());
	static TextPrimitive m_TextPrimitive;

	@Override
	public void validateValues()
	//---------------
	{
		// Each of the six matrix entries goes through the inherited validate check.
		super.validateValues();
		double[] m = new double[6];
		m_Transformation.getMatrix(m);
		for (int i = 0; i < m.length; i++)
			validate(m[i]);
	}

	/**
	 * Walks the element tree depth first and, for each leaf, either starts a new pending run in
	 * the writer (flushing the old one) or appends to the current run when the font style matches,
	 * so neighbouring leaves such as "ab" and "cd" in one style give one fragment "abcd".
	 */
	public void write(DraftDocumentWriter writer, Element element) throws java.io.IOException
	//---------------------------------------------------------------------------------------

	{
		if (element == null)
			return;
		if (!element.isLeaf()) {
			int count = element.getElementCount();
			for (int i = 0; i < count; i++)
				write(writer, element.getElement(i));
			return;
		}
		String text = "";
		int start = element.getStartOffset();
		// Leaves that begin at or past the document length are skipped.
		if (start >= m_StyledDocument.getLength())
			return;
		int length = element.getEndOffset() - start;
		try {
			text = m_StyledDocument.getText(start, length);
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		AttributeSet attributes = element.getAttributes();
		Font font = StyleContext.getDefaultStyleContext().getFont(attributes);
		TextStyle textstyle = new TextStyle(font);
		if (!textstyle.equals(writer.m_TextStyle)) {
			flushText(writer);
			writer.m_TextStyle = textstyle;
			writer.m_Text = text;
		} else {
			String m_Text = writer.m_Text;
			writer.m_Text = (new StringBuilder(String.valueOf(m_Text))).append(text).toString();
		}
	}

	/**
	 * Emits the pending run as an object with "style" and "chars", then clears the style so a
	 * second call writes nothing; does nothing when no run is pending, as for an empty document.
	 */
	private void flushText(DraftDocumentWriter writer) throws java.io.IOException
	//---------------------------------------------------------------------------
	{
		if (writer.m_TextStyle != null) {
			writer.object();
			writer.key("style").value(writer.m_TextStyle);
			writer.key("chars").value(writer.m_Text);
			writer.endObject();
			writer.m_TextStyle = null;
		}
	}

	public TextPrimitive()
		//---------------------------
	{
		// The transform starts as identity and m_Size as zero until a recalcSize.
		m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
	}

	@Override
	public boolean parse(String key, DraftDocumentReader parser) throws java.io.IOException
	//--------------------------------------------------------------------------------------
	{
		// Handles one key per call and returns false for keys it does not know so the caller can
		// deal with them; "vid" is read and dropped.
		boolean ok = true;
		if ("vid".equals(key)) {
			parser.parseLong();
		} else if ("layer".equals(key))
			m_Layer = parser.parseLayerRef();
		else if ("hanchor".equals(key))
			m_HorizontalAnchor = parser.parseInt();
		else if ("vanchor".equals(key))
			m_VerticalAnchor = parser.parseInt();
		else if ("justify".equals(key))
			m_Justification = parser.parseInt();
		else if ("transf".equals(key)) {
			// Reset to identity first, so an array of the wrong size leaves identity rather than
			// the previous transform.
			m_Transformation = new Transform2d();
			double[] m = parser.parseDoubles();
			if (m.length != 6)
				System.out.println((new StringBuilder("bad transformation matrix size ")).append(m.length).toString());
			else
				m_Transformation.setTransform(m[0], m[1], m[2], m[3], m[4], m[5]);
		} else if ("fragments".equals(key)) {
			// Expects an array of objects whose keys come in the fixed order style then chars;
			// each pair is appended with insertString, so
			// [{"style":S,"chars":"ab"},{"style":T,"chars":"c"}] gives "ab" in S followed by "c"
			// in T.
			parser.expect('[');
			do {
				if (parser.curChar() == ']')
					break;
				parser.expect('{');
				do {
					if (parser.curChar() == '}')
						break;
					String style = parser.parseString();
					if (!"style".equals(style))
						parser.throwParseException("expected 'style'");
					parser.expect(':');
					TextStyle textStyle = parser.parseTextStyleRef();
					parser.expect(',');
					String chars = parser.parseString();
					if (!"chars".equals(chars))
						parser.throwParseException("expected 'chars'");
					parser.expect(':');
					String textChars = parser.parseString();
					parser.expectCommaOr('}');
					// Only the style's font name and size reach the document.
					insertString(textChars, textStyle.getFontName(), textStyle.getFontSize());
				} while (true);
				parser.expect('}');
				parser.expectCommaOr(']');
			} while (true);
			parser.expect(']');
		} else
			ok = false;
		return ok;
	}

	@Override
	public void write(DraftDocumentWriter writer) throws java.io.IOException
	//----------------------------------------------------------------------
	{
		// Keys are written in the order parse reads them; the six matrix values go out in
		// getMatrix order, and parse hands them to setTransform in that same order.
		writer.object();
		writer.key("type").value("text");
		writer.key("vid").value(1.0D);
		writer.key("layer").value(m_Layer);
		writer.key("hanchor").value(m_HorizontalAnchor);
		writer.key("vanchor").value(m_VerticalAnchor);
		writer.key("justify").value(m_Justification);
		writer.key("transf");
		double m[] = new double[6];
		m_Transformation.getMatrix(m);
		writer.array();
		double ds[] = m;
		int j = m.length;
		for (int i = 0; i < j; i++) {
			double d = ds[i];
			writer.value(d);
		}

		writer.endArray();
		writer.key("fragments");
		writer.array();
		// Clears any pending style so a run left in the writer cannot merge with this text's first
		// leaf.
		writer.m_TextStyle = null;
		write(writer, m_StyledDocument.getDefaultRootElement());
		// The last run is only written here, since write(writer, element) flushes a run only when
		// a new style begins.
		flushText(writer);
		writer.endArray();
		writer.endObject();
	}

	public void setTransformation(Transform2d t)
		//----------------------------------------
	{
		// Copies t's values into the held transform rather than keeping t itself; size and extents
		// are not recomputed here.
		m_Transformation.setTransform(t);
	}

	/**
	 * Takes the given document itself, not a copy, and size and metrics set here are replaced by
	 * the forced recalcSize at the end.
	 */
	public TextPrimitive(Transform2d transform, DefaultStyledDocument styledDocument, int textLength,
			int horizontalAnchor, int verticalAnchor, int justification, double baseLine, Point2d size, int anchor,
			int fontAnchor, double firstAscent, double firstDescent, double lastAscent, double lastDescent,
			int maxFontSize) {
		super();
		m_Transformation.setTransform(transform);
		m_StyledDocument = styledDocument;
		m_TextLength = textLength;
		m_HorizontalAnchor = horizontalAnchor;
		m_VerticalAnchor = verticalAnchor;
		m_Justification = justification;
		m_BaseLine = baseLine;
		m_Size = size;
		m_Achor = anchor;
		m_FontAnchor = fontAnchor;
		m_FirstAscent = firstAscent;
		m_FirstDescent = firstDescent;
		m_LastAscent = lastAscent;
		m_LastDescent = lastDescent;
		m_MaxFontSize = maxFontSize;
		shapeChanged();
		recalcSize(true);
	}

	public int getJustification() {
		return m_Justification;
	}

	public int getHorizontalAnchoring() {
		return m_HorizontalAnchor;
	}

	public int getVerticalAnchoring() {
		return m_VerticalAnchor;
	}

	/**
	 * Justification re-renders at once; the anchoring setters below only change what getAnchor
	 * reads and leave the rendering and extents as they are.
	 */
	public void setJustification(int justification) {
		m_Justification = justification;
		shapeChanged();
	}

	public void setHorizontalAnchoring(int anchoring) {
		m_HorizontalAnchor = anchoring;
	}

	public void setVerticalAnchoring(int anchoring) {
		m_VerticalAnchor = anchoring;
	}

	/**
	 * Any NaN or infinite matrix entry replaces the whole transform with identity, which moves the
	 * text to the origin.
	 */
	private void validateTransformation() {
		double t[] = new double[6];
		m_Transformation.getMatrix(t);
		for (int i = 0; i < t.length; i++) {
			if (Double.isInfinite(t[i]) || Double.isNaN(t[i])) {
				System.out.println("TextPrimitive had a bad transformation, resetting");
				m_Transformation = new Transform2d();
				return;
			}
		}
	}

	@Override
	public void doubleClick(DraftDocument d, MouseEvent e)
		//------------------------------------------------
	{
		// Opens the document's text editor on this primitive.
		d.m_TextEditor.edit(this);
	}

	@Override
	public void validate(ShapeSpace space)
		//-----------------------------
	{
		Assert.VALIDATE(m_BaseLine);
		Assert.VALIDATE(m_Size);
		Assert.VALIDATE(m_Transformation);
		validateTransformation();
	}

	/**
	 * Picks the anchor point in the local box, measured from its top-left with y growing down; for
	 * size (100, 30), first ascent 8 and last descent 2, CENTER with FIRST_BASELINE gives (50, 8)
	 * and LAST_BASELINE gives y 28. Unknown values add 0, the same as LEFT or FIRST_ASCENDER.
	 */
	private Point2d getAnchor() {
		double x = 0.0D;
		double y = 0.0D;
		switch (m_HorizontalAnchor) {
		case 0:
			x += 0.0D;
			break;

		case 1:
			x += m_Size.x / 2D;
			break;

		case 2:
			x += m_Size.x;
			break;
		}
		switch (m_VerticalAnchor) {
		case 0:
			y += 0.0D;
			break;

		case 1:
			y += m_FirstAscent;
			break;

		case 2:
			y += m_FirstAscent + m_FirstDescent;
			break;

		case 3:
			y += m_Size.y / 2D;
			break;

		case 4:
			y += (m_Size.y - m_LastDescent) - m_LastAscent;
			break;

		case 5:
			y += m_Size.y - m_LastDescent;
			break;

		case 6:
			y += m_Size.y;
			break;
		case 7:
			// Halfway between the top and the last baseline; with size y 30 and last descent 2
			// this is 14.
			y += (m_Size.y - m_LastDescent) / 2.0;
			break;
		}
		return new Point2d(x, y);
	}

	/**
	 * Returns a new transform, stored transform then a shift by minus the anchor, so the anchor
	 * point lands where the stored transform sends the origin; callers may change the result
	 * freely.
	 */
	public Transform2d getTransform() {
		Transform2d t = new Transform2d(m_Transformation);
		Point2d a = getAnchor();
		t.translate(-a.x, -a.y);
		return t;
	}

	public DefaultStyledDocument getStyledDocument() {
		// A copy made by an RTF round trip, so edits to it do not reach this primitive.
		DefaultStyledDocument clone = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		copyStyledDocument(m_StyledDocument, clone);
		return clone;
	}

	public void setStyledDocument(DefaultStyledDocument _styledDocument) {
		// Keeps the given document itself, bracketed by aboutToChange and hasChanged, and resets
		// the stored length to match it.
		aboutToChange(this);
		m_StyledDocument = _styledDocument;
		m_TextLength = m_StyledDocument.getLength();
		shapeChanged();
		hasChanged(this);
	}

	@Override
	public void popuplateRightClickMenu(DraftDocument document, JPopupMenu menu, Hashtable menuitems)
		//----------------------------------------------------------------------------------------------------
	{
		// The shared item is added once per menu; with several text primitives selected, only the
		// first one to get here is stored for the action.
		if (!menuitems.containsKey(m_EditTextMenuItem)) {
			menuitems.put(m_EditTextMenuItem, this);
			menu.add(m_EditTextMenuItem);
			m_Document = document;
			m_TextPrimitive = this;
		}
	}

	@Override
	public void shapeChanged() {
		// Not forced, so nothing is rendered until the shape is in a space.
		recalcSize(false);
	}

	public double getBaseLine()
		//----------------------------
	{
		return m_BaseLine;
	}

	public double getWidth()
		//------------------------
	{
		// Maps the local x extent vector through the transform and takes its length, so scale and
		// rotation count but translation cancels; width 50 under a uniform scale of 2 gives 100.
		return m_Transformation.transform(new Point2d(m_Size.x, 0.0D)).substract(
				m_Transformation.transform(new Point2d(0.0D, 0.0D))).length();
	}

	public double getHeight()
		//-------------------------
	{
		return m_Transformation.transform(new Point2d(m_Size.y, 0.0D)).substract(m_Transformation.transform(new Point2d(0.0D,0.0D))).length();
	}

	public Point2d getSize()
		//-----------------------
	{
		return m_Size;
	}

//-------------------------

	public void setPosition(Point2d newPos) {
		aboutToChange(this);
		aboutToChange(m_Transformation);
		// The delta is taken from the current anchored position and pre-concatenated, so the move
		// is in drawing coordinates; moving from (10, 5) to (12, 5) adds a translation of (2, 0).
		Point2d dlta = newPos.substract(getPosition());
		AffineTransform t = Transform2d.getTranslateInstance(dlta.x, dlta.y);
		m_Transformation.preConcatenate(t);
		hasChanged(m_Transformation);
		hasChanged(this);
		shapeChanged();
		validateTransformation();
	}

	/**
	 * Local-coordinate rectangle, cached until recalcSize clears it, drawn by paint2 under
	 * getTransform.
	 */
	private Shape getBoundingBox()
		//----------------------------
	{
		if (m_CachedBoundingBox != null)
			return m_CachedBoundingBox;
		Rectangle2D r;
		Transform2d t = getTransform();
		double x = (double) (m_Justification != 2 ? 0 : -m_Size.x);
		r = new Rectangle2D.Double(x, 0.0D, m_Size.x, m_Size.y);
		m_CachedBoundingBox = r;
		return m_CachedBoundingBox;
	}

	public void recalcSize(boolean forced) {
		// Unforced calls wait until the shape has a space; beInSpace and the constructors force
		// it.
		if (m_Space == null && !forced)
			return;
		validateTransformation();
		StyledDocumentPainter painter = new StyledDocumentPainter();
		m_Cache = painter.render(m_StyledDocument, m_Justification, false);
		m_Size = painter.getSize();
		Transform2d tf = getTransform();
		// Length of the image of the unit x vector, the transform's x scale; a 12 point font at
		// scale 0.5 gives (int) 6.0 + 1 = 7.
		double scale = tf.transform(new Point2d()).substract(tf.transform(new Point2d(1.0D, 0.0D))).length();
		m_MaxFontSize = (int) (painter.getMaxFontSize() * scale) + 1;
		m_CachedBoundingBox = null;
		m_BaseLine = painter.getBaseLine();
		m_FirstAscent = painter.getFirstAscent();
		m_FirstDescent = painter.getFirstDescent();
		m_LastAscent = painter.getLastAscent();
		m_LastDescent = painter.getLastDescent();
		// Taken again because the anchor depends on the size and metrics just set.
		tf = getTransform();
		double w = m_Size.x;
		double h = m_Size.y;
		double x = (double) (m_Justification != 2 ? 0 : -w);
		Point2d p1 = tf.transform(new Point2d(x, 0.0D));
		Point2d p2 = tf.transform(new Point2d(x, h));
		Point2d p3 = tf.transform(new Point2d(x + w, 0.0D));
		Point2d p4 = tf.transform(new Point2d(x + w, h));
		// The world bounds are the axis-aligned box around all four transformed corners, which
		// still holds under rotation.
		m_MinX = Math.min(Math.min(p1.x, p2.x), Math.min(p3.x, p4.x));
		m_MinY = Math.min(Math.min(p1.y, p2.y), Math.min(p3.y, p4.y));
		m_MaxX = Math.max(Math.max(p1.x, p2.x), Math.max(p3.x, p4.x));
		m_MaxY = Math.max(Math.max(p1.y, p2.y), Math.max(p3.y, p4.y));
	}

	/**
	 * Removes characters past len and does nothing when the document is not longer; failures are
	 * printed only.
	 */
	private static void trimText(StyledDocument document, int len) {
		if (document.getLength() > len)
			try {
				document.remove(len, document.getLength() - len);
			} catch (Exception e) {
				System.out.println(e);
			}
	}

	/**
	 * Writes src as RTF into a byte buffer and reads it back into dst at offset 0, so only what
	 * RTF can express survives and any text already in dst stays after it; failures are printed
	 * and may leave dst partly filled.
	 */
	public static void copyStyledDocument(StyledDocument src, StyledDocument dst)
		//-----------------------------------------------------------------------
	{
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			m_EditorKit.write(bout, src, 0, src.getLength());
			byte buf[] = bout.toByteArray();
			ByteArrayInputStream bin = new ByteArrayInputStream(buf);
			m_EditorKit.read(bin, dst, 0);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException, BadLocationException
		//-------------------------------------------------------------------------------------------------------
	{
		// The RTF text follows the default fields in the same stream, the order writeObject uses.
		s.defaultReadObject();
		m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		m_EditorKit.read(s, m_StyledDocument, 0);
		trimText(m_StyledDocument, m_TextLength);
		// Older objects with m_Achor 0 switch to baseline anchoring and are shifted by the
		// transform's image of 1.5 times getHeight down the local y axis; with identity and height
		// 20 that is (0, 30). recalcSize runs first so getHeight uses the real size.
		if (m_Achor == 0) {
			m_Achor = 1;
			m_VerticalAnchor = 1;
			recalcSize(true);
			Point2d p0 = m_Transformation.transform(new Point2d(0.0D, 0.0D));
			Point2d p1 = m_Transformation.transform(new Point2d(0.0D, (getHeight() * 3D) / 2D));
			Point2d dlt = p1.substract(p0);
			Transform2d tf = (Transform2d) Transform2d.getTranslateInstance(dlt.x, dlt.y);
			transform(tf, TransformMode.POSITION_ONLY, true, false);
		}
	}

	private void writeObject(ObjectOutputStream s) throws IOException, ClassNotFoundException, BadLocationException
		//-------------------------------------------------------------------------------------------------------
	{
		// Stored before defaultWriteObject so the saved count matches the RTF written right after
		// it.
		m_TextLength = m_StyledDocument.getLength();
		s.defaultWriteObject();
		m_EditorKit.write(s, m_StyledDocument, 0, m_StyledDocument.getLength());
	}

	@Override
	public Object clone()
		//-------------------------
	{
		// The shallow copy would share the document, transform and size, so those three are
		// replaced with copies; the cached area stays shared until the copy's next recalcSize.
		TextPrimitive c = (TextPrimitive) super.clone();
		c.m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		copyStyledDocument(m_StyledDocument, c.m_StyledDocument);
		trimText(c.m_StyledDocument, m_TextLength);
		c.m_Transformation = (Transform2d) m_Transformation.clone();
		c.m_Size = new Point2d(m_Size);
		return c;
	}

	public void insertString(String text, String fontName, int fontSize)
		//----------------------------------------------------------------
	{
		// Only family and size are set, so other attributes take the document's defaults.
		SimpleAttributeSet attribs = new SimpleAttributeSet();
		attribs.addAttribute(StyleConstants.FontConstants.Family, fontName);
		attribs.addAttribute(StyleConstants.FontConstants.Size, new Integer(fontSize));
		insertString(text, attribs);
	}

	public void insertString(String text, AttributeSet attribs)
		//---------------------------------------------------------
	{
		try {
			// Always appends at the end; on failure the trace is printed and the length and
			// rendering stay as they were.
			m_StyledDocument.insertString(m_StyledDocument.getLength(), text, attribs);
			m_TextLength += text.length();
			shapeChanged();
		} catch (BadLocationException ble) {
			ble.printStackTrace();
		}
	}

	public TextPrimitive(Point2d position)
		//------------------------------------
	{
		this(position, null);
		shapeChanged();
	}

	/**
	 * Takes anchoring, justification and text from proto but not its transform; the new block is
	 * placed by a translation to position, and the copied text is cut to proto's length.
	 */
	public TextPrimitive(Point2d position, TextPrimitive proto)
		//-----------------------------------------------------------
	{
		m_Transformation = TransformFactory.getTranslateInstance(position.x, position.y);
		validateTransformation();
		m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		if (proto != null) {
			m_Achor = proto.m_Achor;
			m_HorizontalAnchor = proto.m_HorizontalAnchor;
			m_VerticalAnchor = proto.m_VerticalAnchor;
			m_FontAnchor = proto.m_FontAnchor;
			m_Justification = proto.m_Justification;
			m_TextLength = proto.m_TextLength;
			copyStyledDocument(proto.m_StyledDocument, m_StyledDocument);
			trimText(m_StyledDocument, m_TextLength);
		}
		shapeChanged();
	}

//-----------------------

	public Point2d[] getHandles() {
		// A single handle at the anchored position; setHandles moves there whatever handle index
		// is given.
		Point2d[] t = new Point2d[1];
		t[0] = getPosition();
		return t;
	}

	@Override
	public void setHandles(Point2d[] handles, int handle) {
		setPosition(handles[0]);
	}

	@Override
	public String getName() {
		return "Text Block";
	}

//-------------------

	@Override
	public void paint2(Graphics2D g2, RenderContext hints) {
		// A missing size or a zero font size means no measuring has happened yet.
		if (m_Size == null || m_MaxFontSize == 0)
			recalcSize(true);
		Color c;
		if (hints.m_Active)
			c = hints.m_Color;
		else
			c = Color.lightGray;
		if (c == null)
			c = tallaVan.ColoredImage.getForeground();
		g2.setColor(c);
		AffineTransform saved = g2.getTransform();
		g2.transform(getTransform());
		// The minus one undoes the plus one from recalcSize; with 7 and a minimum of 4 the glyphs
		// are filled, otherwise only the box is drawn, in a thin stroke.
		if (m_MaxFontSize - 1 > hints.m_MinFontSize) {
			if (m_Cache == null)
				recalcSize(true);
			g2.fill(m_Cache);
		} else {
			g2.setStroke(new BasicStroke());
			g2.draw(getBoundingBox());
		}
		if (hints.m_Hilite) {
			g2.setColor(hints.m_Color);
			g2.setStroke(new BasicStroke());
			g2.draw(getBoundingBox());
		}
		// Restores the caller's transform so later shapes are not drawn under this one's.
		g2.setTransform(saved);
	}

//-------------------

	@Override
	public void transform(Transform2d bt, TransformMode mode, boolean transformSubgroups, boolean quick) {
		// quick skips the undo bracketing but the rendering and validation still run.
		if (!quick)
			aboutToChange(this);
		// A fresh copy is changed so that any other holder of the old transform object keeps its
		// values.
		m_Transformation = new Transform2d(m_Transformation);
		m_Transformation.preConcatenate(bt);
		shapeChanged();
		if (!quick)
			hasChanged(this);
		validateTransformation();
	}

	public int getLength() {
		return m_StyledDocument.getLength();
	}

	public Point2d getPosition() {
		// The anchor mapped by getTransform, which equals where the stored transform sends the
		// origin.
		return getTransform().transform(getAnchor());
	}

	public Point2d getCenter(Point2d hint) {
		return getPosition();
	}

	@Override
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected,
			ColoredImage[] icon) {
		// Snaps to the position whatever the mode or point, converted to the coordinate system's
		// user coordinates.
		return cs.toUCS(getPosition());
	}

	@Override
	public String getInfo(DraftDocument document, boolean verbose)
		//---------------------------------------------------------
	{
		if (verbose)
			return super.getInfo(document, verbose) + "\n" + "Position  "
					+ formatPosition(document, getPosition()) + "\n";
		else
			return "P "+ formatPosition(document, getPosition()) + "\n";
	}

	public String getText()
		//-----------------------
	{
		String text;
		try {
			// Returns the whole text, or an empty string after printing the error.
			text = m_StyledDocument.getText(0, m_StyledDocument.getLength());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return text;
	}

	@Override
	public Shape getOutline()
		//-------------------------------
	{
		Rectangle2D r;
		// The same rectangle as getBoundingBox, mapped into drawing coordinates and not cached.
		double x = (double) (m_Justification != 2 ? 0 : -m_Size.x);
		r = new Rectangle2D.Double(x, 0.0D, m_Size.x, m_Size.y);
		return getTransform().createTransformedShape(r);
	}

	@Override
	public void beInSpace(ShapeSpace space, Layer layer) {
		// Forced because the space may not yet be set when super runs.
		recalcSize(true);
		super.beInSpace(space, layer);
	}

	/**
	 * Puts a TextStyle for each leaf into the writer, the same leaves write walks plus any it
	 * skips past the document end.
	 */
	public void updateLUTs(DraftDocumentWriter writer, Element element) {
		if (element == null)
			return;
		if (!element.isLeaf()) {
			int count = element.getElementCount();
			for (int i = 0; i < count; i++)
				updateLUTs(writer, element.getElement(i));

			return;
		}
		AttributeSet attributes = element.getAttributes();
		Font font = StyleContext.getDefaultStyleContext().getFont(attributes);
		writer.put(new TextStyle(font));
	}

	@Override
	public void updateLUTs(DraftDocumentWriter writer) {
		super.updateLUTs(writer);
		updateLUTs(writer, m_StyledDocument.getDefaultRootElement());
	}

	public Shape getShape() {
		return m_Cache;
	}

	@Override
	public boolean canExplode() {
		return true;
	}

	@Override
	public void explode(final DraftDocument doc) {
		// One-element array so the callback can move the insertion point; each new shape goes
		// after the previous one, keeping the run order.
		final DraftShape previous[] = { this };
		boolean toSpline = getLength() == 1;
		StyledDocumentPainter painter = new StyledDocumentPainter() {
			@Override
			protected void render(StyledDocumentPainter.TextRun run, double x, double y) {
				// a single character becomes outline polylines, longer text one text primitive per run
				if (TextPrimitive.this.getLength() == 1) {
					AffineTransform t1 = Transform2d.getTranslateInstance(x, y);
					AffineTransform t2 = TextPrimitive.this.getTransform();

					LinkedList<GeoMath.Line> list = new LinkedList<GeoMath.Line>();
					// The glyph outline is placed at the run's offset and mapped by getTransform
					// while it is flattened into segments.
					PrimitiveShape.convertToLineSegments(list,run.m_Layout.getOutline(t1).getPathIterator(t2));
					LineShape newLine = null;
					boolean first = true;
					for (GeoMath.Line l:list) {
						// A new closed polyline starts whenever a segment does not continue from
						// the last point, so a letter "o" gives separate outer and inner contours.
						if (newLine == null || !newLine.getPoint(newLine.getPointCount()-1).equals(l.getP1())) {
							newLine = new LineShape(doc.m_ObjectLineThin);
							newLine.closePolyline();
							doc.insertAfter(newLine, previous[0], null);
							doc.getSelection().add(newLine);
							previous[0] = newLine;
							newLine.addPoint(l.getP1());
							newLine.addPoint(l.getP2());
						} else {
							newLine.addPoint(l.getP2());
						}
						first = false;
					}

				} else {
					// The new primitive starts at identity, so applying the transform gives it
					// getTransform followed by the run's offset.
					TextPrimitive newTextPrimitive = new TextPrimitive();
					newTextPrimitive.insertString(run.m_Text, run.m_Attributes);
					Transform2d tx = TextPrimitive.this.getTransform();
					Transform2d t0 = (Transform2d) Transform2d.getTranslateInstance(x, y);
					tx.concatenate(t0);
					newTextPrimitive.transform(tx, TransformMode.POSITION_ONLY, true, false);
					doc.insertAfter(newTextPrimitive, previous[0], null);
					doc.getSelection().add(newTextPrimitive);
					previous[0] = newTextPrimitive;
				}
			}
		};
		// Rendering drives the callbacks above; the original is removed only after all runs are
		// placed.
		painter.render(m_StyledDocument, m_Justification,true);
		doc.remove(this);
	}

	/**
	 * Single shared item whose action edits the primitive stored by popuplateRightClickMenu, and
	 * does nothing when none has been stored.
	 */
	static class EditTextMenuItem extends JMenuItem
	{
		EditTextMenuItem(String caption, Icon icon)
		{
			super(caption,icon);
			addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent ae)
			{
				if(TextPrimitive.m_TextPrimitive!=null) TextPrimitive.m_Document.m_TextEditor.edit(TextPrimitive.m_TextPrimitive);
			}});
		}
	}
}

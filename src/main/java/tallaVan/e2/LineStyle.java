/*
 * Describes a named pen, with a color, a width and an optional dash pattern, that strokes shapes,
 * draws its own legend sample and serializes itself as JSON. updateStrokeCache builds a
 * BasicStroke and a transformed color together, and createStrokedShape and
 * configureGraphicsLineStyle reuse them. fix, resetStyle, setHiliteStyle and clearAllCaches null
 * the cache so that the next use rebuilds it. The static one-pixel flag is read only when a stroke
 * is built, so toggling it changes existing styles only after their caches are cleared. write
 * emits the fields as an object, and parse reads them back one key at a time.
 */
package tallaVan.e2;

import jApp.DocumentView;

import tallaVan.ColoredImage;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONReader;
import tallaVan.json.JSONSerializable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.io.IOException;

public final class LineStyle implements Cloneable, JSONSerializable, com.tallavan.elements.LineStyle {

    /**
     * Passes this style to space.getLineStyle and discards whatever that call returns.
     */
    public void beInSpace(ShapeSpace space) {
        space.getLineStyle(this);
    }

    /**
     * Copies every pen property from proto and prints a console line for each one that looks
     * different. The dash array is copied element by element, so later edits to proto's array do
     * not reach this style, while color and name are shared references. proto's color and name
     * must be non-null.
     */
    public void fix(LineStyle proto) {
        // Both caches are dropped first, so the next draw rebuilds the stroke from the copied
        // values.
        m_StrokeCache = null;
        m_ColorCache = null;

        if (proto.m_Dashes != null) {
            if (!proto.m_Dashes.equals(m_Dashes)) {
                System.out.println("fix dashes");
            }
            m_Dashes = new double[proto.m_Dashes.length];
            for (int i = 0; i < m_Dashes.length; i++) {
                m_Dashes[i] = proto.m_Dashes[i];
            }
        } else {
            m_Dashes = null;
        }
        if (!proto.m_Color.equals(m_Color)) {
            System.out.println("fix color");
        }

        m_Color = proto.m_Color;
        if (!proto.m_Name.equals(m_Name)) {
            System.out.println("fix name");
        }

        m_Name = proto.m_Name;
        if (proto.m_Width != m_Width) {
            System.out.println("fix width");
        }
        m_Width = proto.m_Width;
    }

    /**
     * Returns the area a line drawn with this style would cover, building the cached stroke first
     * if needed.
     */
    public Shape createStrokedShape(Shape shape) {
        updateStrokeCache();
        return m_StrokeCache.createStrokedShape(shape);
    }

    private String m_Name;
    private Color m_Color;
    private double m_Width;
    private double[] m_Dashes;

    /**
     * Holds the color actually drawn, ColoredImage.colorTransform applied to m_Color. It is built
     * together with m_StrokeCache and is transient, so it is rebuilt after deserialization rather
     * than stored.
     */
    private transient Color m_ColorCache;

    /**
     * Built lazily, and null means it must be rebuilt. It is transient, so it is never serialized.
     */
    private transient BasicStroke m_StrokeCache;

    // when set, all lines are stroked one pixel wide
    public static boolean m_OnepixelWidth = false;

    static final long serialVersionUID = 3L;

    /**
     * Call this after changing the one-pixel flag so that already cached strokes pick up the new
     * width.
     */
    public  void clearAllCaches() {
        m_StrokeCache = null;
        m_ColorCache = null;
    }

    /**
     * Strokes already cached keep their old width until their caches are cleared.
     */
    public static void setOnepixelWidth(boolean onepixelWidth) {
        m_OnepixelWidth = onepixelWidth;
    }

    /**
     * Checks the invariants: a name and a color are present, the width is positive, and every dash
     * entry passes Assert.VALIDATE and is positive.
     */
    public  void validate() {
        Assert.ASSERT(m_Name != null);
        Assert.ASSERT(m_Color != null);
        Assert.ASSERT(m_Width > 0);
        if (m_Dashes != null)
            for (int i = 0; i < m_Dashes.length; i++) {
                Assert.VALIDATE(m_Dashes[i]);
                Assert.ASSERT(m_Dashes[i] > 0);
            }
    }

    /**
     * Draws a legend row in r. The left labelWidth (60) pixels are cleared to the background and
     * hold a horizontal sample line, and the name is written to the right of that box, vertically
     * centered.
     */
    public void drawSample(Graphics2D g2, Rectangle r, boolean inverted) {
        int labelWidth = 60;
        String s = m_Name;
        int h = (int) r.getHeight();
        int w = (int) r.getWidth();
        // The caller's color is saved so that the name is drawn in it rather than in the
        // background color set next.
        Color fg = g2.getColor();
        // clear the square
        g2.setColor(ColoredImage.getBackground());
        // The fill is inset one pixel on each side to keep the row's border, and on rows narrower
        // than 60 pixels only the row's width is cleared.
        g2.fillRect(r.x + 1, r.y + 1, Math.min(labelWidth, w) - 2, h - 2);

        FontRenderContext frc = g2.getFontRenderContext();
        Font font = g2.getFont();

        // title
        if (s != null) {
            LineMetrics lm = font.getLineMetrics(s, frc);
            double tx = r.getX() + labelWidth + 4;
            // The baseline centers the ascent in the row: for h = 20 and an ascent of 12, ty = y +
            // 16 - 1 = y + 15.
            double ty = r.getY() + (h + lm.getAscent()) / 2.0 - 1.0;
            g2.setColor(fg);

            g2.drawString(s, (float) tx, (float) ty);
        }
        DocumentView.setQualityHints(g2);
        // Installs this style's stroke and color, so the sample shows the same width and dashes as
        // real drawing.
        this.configureGraphicsLineStyle(g2);

        double y = r.getY() + 0.5 * r.getHeight();
        double hlw = 0.5 * m_Width;

        double x = r.getX();
        // The ends are pulled in by 4 pixels plus half the width so that the round caps stay
        // inside the box. For width 4 on a 200-wide row, the line runs from x + 6 to x + 54.
        double x0 = x + hlw + 4;
        double x1 = x + (Math.min(labelWidth, w) - 4) - hlw;
        Line2D line = new Line2D.Double(x0, y, x1, y);
        g2.draw(line);
    }

    private static Stroke onePixelWide = new BasicStroke(0);

    /**
     * Builds the stroke and the color only when m_StrokeCache is null, and fills both in the same
     * step, so callers only need to test the stroke.
     */
    private void updateStrokeCache() {
        if (m_StrokeCache == null) {
            float[] dsh = null;
            // Arrays with fewer than two entries give a solid line, which is how the single-entry
            // arrays from the one-argument constructors render.
            if (m_Dashes != null && m_Dashes.length > 1) {
                // For dashes {5, 3} and width 2 the stroke gets {5, 5}, because the odd indices
                // are the gaps.
                dsh = new float[m_Dashes.length];
                for (int i = 0; i < m_Dashes.length; i++) {
                    dsh[i] = (float) m_Dashes[i];
                    // gaps are widened by the line width to leave room for the round caps
                    if ((i & 0x1) == 1)
                        dsh[i] += (float) m_Width;
                }
            }
            float w = (float) m_Width;
            if (m_OnepixelWidth) {
                // A zero-width BasicStroke draws the thinnest line the device can show, regardless
                // of the current transform.
                w = 0;
            }
            m_StrokeCache = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0f, dsh, 0f);
            m_ColorCache = ColoredImage.colorTransform(m_Color);
        }
    }

    /**
     * The color and stroke stay set on g2 until the caller changes them, so draw calls that follow
     * use this style.
     */
    public void configureGraphicsLineStyle(Graphics2D g2) {
        updateStrokeCache();
        g2.setColor(m_ColorCache);
        g2.setStroke(m_StrokeCache);
    }

    /**
     * Sets a solid stroke of this style's width in color c, without dashes. Clearing m_StrokeCache
     * makes the next configureGraphicsLineStyle rebuild both the stroke and the color.
     */
    public void setHiliteStyle(Graphics2D g2, Color c) {
        g2.setColor(ColoredImage.colorTransform(c));
        float w = (float) (m_OnepixelWidth ? 0 : m_Width);
        Stroke s = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0f, null, 0f);
        g2.setStroke(s);
        m_StrokeCache = null;
    }

    /**
     * Keeps the dashes array by reference, and the caches start empty.
     */
    public LineStyle(String name, double width, double[] dashes, Color color) {
        m_Name = name;
        m_Color = color;
        m_Width = width;
        m_Dashes = dashes;
    }

    /**
     * Defaults to solid black of width 1. The single dash entry is below the two entries a dash
     * pattern needs, so the style strokes solid.
     */
    public LineStyle(String name) {
        m_Name = name;
        m_Color = new Color(0, 0, 0);
        m_Width = 1.f;
        m_Dashes = new double[1];
        m_Dashes[0] = Float.MAX_VALUE;
    }

    /**
     * Uses the same defaults as the name constructor, but with width w and the name "Undefined".
     */
    public LineStyle(double w) {
        m_Name = "Undefined";
        m_Color = new Color(0, 0, 0);
        m_Width = w;
        m_Dashes = new double[1];
        m_Dashes[0] = Float.MAX_VALUE;
    }

    public LineStyle(String name, JSONReader reader) throws Exception {
    }

    /**
     * Unlike fix, takes the dash array by reference. Nulling the stroke cache also makes the color
     * cache rebuild along with it.
     */
    public void resetStyle(String name, double width, double[] dashes, Color color) {
        m_Name = name;
        m_Color = color;
        m_Width = width;
        m_Dashes = dashes;
        m_StrokeCache = null;
    }

    /**
     * Two styles match when their colors and widths are equal and they hold the same dash array
     * instance, or both hold none. The name is not compared.
     */
    public boolean equals(Object x) {
        if (x instanceof LineStyle) {
            LineStyle pen = (LineStyle) x;
            if (!m_Color.equals(pen.m_Color))
                return false;
            if (m_Width != pen.m_Width)
                return false;
            if (m_Dashes != pen.m_Dashes)
                return false;
            if (m_Dashes == null)
                return true;
            if (m_Dashes.equals(pen.m_Dashes))
                return true;
            return false;
        }
        return false;
    }

    public Color getColor() {
        return m_Color;
    }

    public String getName() {
        return m_Name;
    }

    public double getWidth() {
        return m_Width;
    }

    public double[] getDashes() {
        return m_Dashes;
    }

    public boolean hasZeroWidth() {
        if (m_Width == 0) {
            return true;
        }

        return false;
    }

    /**
     * The copy shares its name, color and dash array with the original through super.clone, and
     * its stroke cache is dropped so that it builds its own.
     */
    public Object clone() {
        try {
            LineStyle c = (LineStyle) super.clone();
            c.m_StrokeCache = null;
            return c;
        } catch (CloneNotSupportedException e) {
            System.out.println("Failed to clone" + getClass());
            return null;
        }
    }

    /**
     * The box-border dash pattern: 3 units drawn, 6 skipped.
     */
    private static float[] dashes = {3, 6};

    /**
     * Sets a hairline dashed pen in the current foreground color for box outlines, without
     * touching any LineStyle instance.
     */
    public static void setBoxBorderPen(Graphics2D graphics) {
        Color c = ColoredImage.getForeground();
        Stroke stroke = new BasicStroke(0f, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_ROUND, 0, dashes, 0f);
        graphics.setStroke(stroke);
        graphics.setColor(c);
    }

    public void setName(String name) {
        m_Name = name;
    }

    public LineStyle() {
    }

    /**
     * Writes an object tagged "linestyle" with format id 3. The dashes key is omitted when there
     * are none, so a reader starting from the no-argument constructor keeps them null.
     */
    @Override
    public void write(DraftDocumentWriter writer) throws IOException {
        writer.object();
        writer.key("type").value("linestyle");
        writer.key("vid").value(3.0);
        writer.key("name").value(m_Name);
        writer.key("width").value(m_Width);
        writer.key("color").value(m_Color);
        if (m_Dashes != null) {
            writer.key("dashes");
            writer.array();
            for (int i = 0; i < m_Dashes.length; i++) {
                writer.value(m_Dashes[i]);
            };
            writer.endArray();
        }
        writer.endObject();
    }

    /**
     * Called once per key. It returns false for keys it does not know so that the caller can
     * handle them, and the vid value is read and discarded.
     */
    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException {
        boolean ok = true;
        if ("vid".equals(key)) {
            parser.parseLong();
        } else
        if ("name".equals(key)) {
            m_Name = parser.parseString();
            } else
            if ("width".equals(key)) {
                m_Width = parser.parseDouble();
            } else
            if ("color".equals(key)) {
                m_Color = parser.parseColor();
            } else
            if ("dashes".equals(key)) {
                m_Dashes = parser.parseDoubles();
            } else {
                ok = false;
            }
        return ok;
    }

    /**
     * Swing lists and combo boxes that render through toString show the name.
     */
    public String toString() {
        return m_Name;
    }

}

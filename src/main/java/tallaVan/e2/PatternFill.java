/*
 * Fills shapes with a tiled image made from stored ARGB pixels, scaled by a factor and serialized
 * as a JSON object. The pixels come from a constructor, an image file, another pattern or parse.
 * paint builds a TexturePaint from them on first use and caches it for later fills.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;

public class PatternFill extends FillPattern implements Cloneable, JSONSerializable {

    static final long serialVersionUID = 1L;

    // ARGB pixels of the pattern, row by row
    private int m_Data[] = new int[0];
    private Point2d m_PatternOrigin = new Point2d();
    /**
     * Sets the user-space size of each source pixel in the tile, so a scale of 2 doubles the
     * tile's size.
     */
    private double m_PatternScale;
    private int m_PatternWidth;
    private int m_PatternHeight;
    public String m_Name = "New Pattern";

    /**
     * Writes type "pattern" with format id 1 and every field, storing the pixels as a single int
     * array of width * height entries.
     */
    @Override
    public void write(DraftDocumentWriter writer) throws IOException {
        writer.object();
        writer.key("type").value("pattern");
        writer.key("vid").value(1.0);
        writer.key("name").value(m_Name);
        writer.key("origin").value(m_PatternOrigin);
        writer.key("scale").value(m_PatternScale);
        writer.key("width").value(m_PatternWidth);
        writer.key("height").value(m_PatternHeight);
        writer.key("data").value(m_Data);
        writer.endObject();
    }

    /**
     * Assigns the field for each known key and returns false for any other key. The vid value is
     * read and ignored.
     */
    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException {
        boolean ok = true;
        if ("vid".equals(key)) {
            parser.parseLong();
        } else if ("name".equals(key)) {
            m_Name = parser.parseString();
        } else if ("origin".equals(key)) {
            m_PatternOrigin = parser.parsePoint2d();
        } else if ("scale".equals(key)) {
            m_PatternScale = parser.parseDouble();
        } else if ("width".equals(key)) {
            m_PatternWidth = parser.parseInt();
        } else if ("height".equals(key)) {
            m_PatternHeight = parser.parseInt();
        } else if ("data".equals(key)) {
            m_Data = parser.parseInts();
        } else {
            ok = false;
        }
        return ok;
    }

    @Override
    public String getName() {
        return m_Name;
    }

    public PatternFill() {
    }

    public PatternFill(String name, double scale, int data[], int patternWidth, int patternHeight,
            Point2d patternOrigin) {
        m_Name = name;
        m_PatternScale = scale;
        m_Data = data;
        m_PatternWidth = patternWidth;
        m_PatternHeight = patternHeight;
        m_PatternOrigin = patternOrigin;
    }

    /**
     * Loads the image through ImageIcon. When the reported size is not positive, the pattern keeps
     * zero size and empty data, so paint draws nothing.
     */
    public PatternFill(String name, File file) {
        m_Name = name;
        Image source = new ImageIcon(file.getAbsolutePath()).getImage();
        int w = source.getWidth(null);
        int h = source.getHeight(null);
        m_PatternScale = 1;
        if (w <= 0 || h <= 0) {
            return;
        }
        // Drawing into an ARGB buffer converts any source format into the int pixels that getRGB
        // then copies out row by row with a stride of w.
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D big = bi.createGraphics();
        big.drawImage(source, 0, 0, null);
        m_PatternScale = 1;
        m_PatternWidth = w;
        m_PatternHeight = h;
        m_Data = new int[w * h];
        bi.getRGB(0, 0, w, h, m_Data, 0, w);
    }

    /**
     * Shares the source's pixel array and origin rather than copying them, so only the name and
     * scale differ.
     */
    public PatternFill(String name, double scale, PatternFill source) {
        m_Name = name;
        m_PatternScale = scale;
        m_Data = source.m_Data;
        m_PatternWidth = source.m_PatternWidth;
        m_PatternHeight = source.m_PatternHeight;
        m_PatternOrigin = source.m_PatternOrigin;
    }

    @Override
    public void beInSpace(ShapeSpace space) {
    }

    /**
     * Built on the first paint from the pixels and scale. It is transient, so it is rebuilt after
     * deserialization.
     */
    private transient Paint m_Paint;

    @Override
    public void paint(Graphics2D g2, Shape shape, RenderContext context) {
        int w = m_PatternWidth;
        int h = m_PatternHeight;
        // The tile is built only when both sizes are positive and the data holds at least w * h
        // pixels. The long multiply keeps large sizes from overflowing int, and when the check
        // fails nothing is drawn.
        if (m_Paint == null && w > 0 && h > 0 && m_Data != null && (long) w * h <= m_Data.length) {
            BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            bi.createGraphics();
            double res = m_PatternScale;
            // The anchor rectangle sets the tile's size: a 16x8 pattern at scale 2 repeats every
            // 32x16 units starting at 0,0.
            Rectangle r = new Rectangle(0, 0, (int) (w * res), (int) (h * res));
            bi.setRGB(0, 0, w, h, m_Data, 0, w);
            m_Paint = new TexturePaint(bi, r);
        }
        if (m_Paint != null) {
            g2.setPaint(m_Paint);
            g2.fill(shape);
        }
    }

    @Override
    public void updateLUTs(DraftDocumentWriter writer) {
        super.updateLUTs(writer);
    }

}

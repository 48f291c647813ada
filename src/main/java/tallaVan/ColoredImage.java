package tallaVan;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;
import java.io.InputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * 
 * A wrapper for BufferedImage that implements color remapping for black-and-white bitmaps.
 * 
 */

public final class ColoredImage {

	// Current color assignments for the two colors used in black-and-white bitmaps
	private static boolean m_InvertColors = false;
	private static Color m_Foreground = Color.BLACK;
	private static Color m_Background = Color.WHITE;
	/**
	 * Bumped on every palette change. Each instance compares its own stamp to this count to know
	 * whether its cached image is stale.
	 */
	private static int m_StampCnt = 0;

	/**
	 * Current (remapped) color assignments for the foreground
	 */
	public static Color getForeground() { return colorTransform( m_Foreground); }

	/**
	 * Current (remapped) color assignments for the background
	 */
	public static Color getBackground() { return colorTransform( m_Background); }

	/**
	 * -1 never equals the counter's start value of 0, so the first getImage always builds the
	 * transformed image.
	 */
	private int m_Stamp = -1; // last assigned stamp

	private BufferedImage m_OriginalImage, m_TransformedImage;
	
	/**
	 * Constructs a ColoredImage from an input stream.
	 * 
	 * @param stream Source of the bitmap data
	 */
	public ColoredImage( InputStream stream) {
		try {
			m_OriginalImage = ImageIO.read( stream);
		}
		catch( Exception e) {
			// Wraps any read failure, including the checked IOException, as an unchecked
			// exception.
			throw new IllegalArgumentException( "ImageIO.read() from given sream failed.", e);
		}
	}
	
	/**
	 * Returns the ColoredImages current bitmap.
	 */

	public BufferedImage getImage() {
		if( m_Stamp != m_StampCnt) {
			m_TransformedImage = colorTransform( m_OriginalImage);
			m_Stamp = m_StampCnt;
		}
		return m_TransformedImage;
	}


	/**
	 * Colorremaps ALL images of ALL ColoredImages
	 * 
	 * @param invert Enables remapping
	 * @param fg Remapped color for foreground
	 * @param bg Remapped color for background
	 */

	public static void setUseInverseColor( boolean invert, Color fg, Color bg) {
		m_InvertColors = invert;
		m_Foreground = fg;
		m_Background = bg;
		m_StampCnt++;
	}

	/**
	 * Remaps a single color. Returns input when remapping is disabled.
	 * 
	 * @param c Original color
	 */
	
	public static Color colorTransform( Color c) {
		// The result is always opaque; e.g. (255,200,0) becomes (0,55,255).
		if( m_InvertColors ) return new Color( 255-c.getRed(), 255-c.getGreen(), 255-c.getBlue());
		return c;
	}

	
	public static BufferedImage colorTransform( BufferedImage image) {
		// Indexed images get a new palette: entry 0 becomes the background,
		// entry 1 the foreground color, and every entry is remapped.
		// Component images are returned unchanged, other images yield null.
		ColorModel cm = image.getColorModel();
		if( cm instanceof IndexColorModel) {
			IndexColorModel icm = ((IndexColorModel)image.getColorModel());
			int s = icm.getMapSize();
			byte[] red   = new byte[s];
			byte[] green = new byte[s];
			byte[] blue  = new byte[s];
			for( int i=0; i<s; i++) {
				Color c = new Color( icm.getRed(i), icm.getGreen(i), icm.getBlue(i));
				// The assigned colors go through colorTransform too, so the palette agrees with
				// getForeground and getBackground.
				if( i == 0) c = m_Background;
				if( i == 1) c = m_Foreground;
				// A null assigned color leaves that palette entry at zero.
				if( c != null) {
					c = colorTransform( c);
					red[i]   = (byte)c.getRed();
					green[i] = (byte)c.getGreen();
					blue[i]  = (byte)c.getBlue();
				}
			}
			int tpi = icm.getTransparentPixel();
			// Only the transparent index carries over; all other palette entries become opaque.
			IndexColorModel ncm = new IndexColorModel( 8, s, red, green, blue, tpi);
			// Shares the original raster, so pixel indices are unchanged and only the palette
			// differs.
			return new BufferedImage( ncm, image.getRaster(), image.isAlphaPremultiplied(), new Hashtable());
		}
		else if( cm instanceof ComponentColorModel) return image;
		else return null;
	}
}

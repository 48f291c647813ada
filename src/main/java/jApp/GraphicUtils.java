package jApp;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/** Paints shared by the selection marks. */
public class GraphicUtils {
    /** Diagonal black hatching on a transparent ground: marks selected objects. */
    public static final Paint BLACK_HATCH_PAINT = createHatchPaint(Color.BLACK);
    /** Diagonal white hatching on a transparent ground: erases the mark. */
    public static final Paint WHITE_HATCH_PAINT = createHatchPaint(Color.WHITE);

    private static Paint createHatchPaint(Color color) {
        int n = 4;
        BufferedImage image = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < n; i++)
            image.setRGB(i, n - 1 - i, color.getRGB());
        return new TexturePaint(image, new Rectangle(0, 0, n, n));
    }
}

package jApp;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Tells whether painting touches the square of radius r around a view point:
 * getGraphics() paints in world coordinates into a small transparent image
 * centred on the point, and any pixel painted there is a hit.
 */
public class HitDetector {
    private final BufferedImage m_Image;
    private final Graphics2D m_Graphics;
    private Object m_HitObject;
    private Object m_HitHandle;

    /** @param t the view transform (world to view pixels) */
    public HitDetector(Point p, int r, Transform2d t) {
        m_Image = new BufferedImage(2 * r + 1, 2 * r + 1, BufferedImage.TYPE_INT_ARGB);
        m_Graphics = m_Image.createGraphics();
        // antialiased, a stroke under a pixel wide still paints the pixels it crosses
        m_Graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        m_Graphics.translate(r - p.x, r - p.y);
        m_Graphics.transform(t);
    }

    public Graphics2D getGraphics() {
        return m_Graphics;
    }

    /** Whether anything was painted near the point since the last check; clears the image. */
    public boolean hitDetected() {
        int[] pixels = ((DataBufferInt) m_Image.getRaster().getDataBuffer()).getData();
        boolean hit = false;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != 0) {
                hit = true;
                pixels[i] = 0;
            }
        }
        return hit;
    }

    /** Records object and handle as the hit if what was painted since the last check was hit. */
    public void hitDetect(Object object, Object handle) {
        if (hitDetected()) {
            m_HitObject = object;
            m_HitHandle = handle;
        }
    }

    public Object getHitObject() {
        return m_HitObject;
    }

    /** The handle of the latest hitDetect hit, or null. */
    public Object getHitHandle() {
        return m_HitHandle;
    }
}

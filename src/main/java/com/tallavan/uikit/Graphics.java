package com.tallavan.uikit;

/**
 * Drawing surface. The colour set by setColor applies to later drawLines and fillRect calls.
 */
public interface Graphics {
	/**
	 * The colour is given as separate red, green and blue components.
	 */
	public void setColor(int r, int g, int b);

	/**
	 * Paints a series of line segments using the current color. 
	 * <p>The figure is not closed if the first point
     * differs from the last point.
	 * @param points  an array of points
	 * @param fromIndex  the start offset in the array of points
	 * @param pointCount  the number of points to be drawn
	 * @param step  the offset between rows to be drawn
	 */
	public void drawLines(int[] points, int fromIndex, int pointCount,
	int step) ;
	
    /**
     * Fills the specified rectangle.
     * The left and right edges of the rectangle are at
     * <code>x</code> and <code>x&nbsp;+&nbsp;width&nbsp;-&nbsp;1</code>.
     * The top and bottom edges are at
     * <code>y</code> and <code>y&nbsp;+&nbsp;height&nbsp;-&nbsp;1</code>.
     * The resulting rectangle covers an area <code>width</code> pixels
     * wide by <code>height</code> pixels tall.
     * The rectangle is filled using the graphics context's current color.
     *
     * @param     x the <i>x</i> coordinate
     *                   of the rectangle to be filled.
     * @param     y the <i>y</i> coordinate
     *                   of the rectangle to be filled.
     * @param     width the width of the rectangle to be filled.
     * @param     height the height of the rectangle to be filled.
     */
    void fillRect(int x, int y, int width, int height);
}

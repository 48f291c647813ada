/*
 * Lays out a container's children in a grid with a fixed number of columns in which every cell has
 * the same size. The size it reports is the largest preferred child width times the column count
 * by the largest preferred child height times the row count, plus insets. Layout splits the inner
 * area evenly with integer division and places child i in row i/cols, column i%cols. An instance
 * binds to the first container it measures or lays out and rejects any other.
 */
package tallaVan;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

/**
 * 
 * A grid layout that insures all cells are of equal size.
 * 
 */
public class BetterGridLayout implements LayoutManager {

	private Container m_Container;
	private int cols;

	public BetterGridLayout( int columns) {
		cols = columns;
	}

	/**
	 * Remembers the first container seen and throws AWTError when called with a different one.
	 */
	private void checkContainer( Container container) {
		if( m_Container != null && m_Container != container)
			throw new AWTError("BetterGridLayout can't be shared");
		m_Container = container;
	}

	public void addLayoutComponent(String name, Component comp) {}
	
	public void removeLayoutComponent(Component comp) {}

	public Dimension preferredLayoutSize(Container container) {
		return minimumLayoutSize( container);
	}

	public Dimension minimumLayoutSize(Container container) {
		checkContainer( container);
		int wmax = 0, hmax = 0, n = container.getComponentCount();
		for( int i=0; i<n; i++) {
			Component c = container.getComponent(i);
			wmax = Math.max( c.getPreferredSize().width, wmax);
			hmax = Math.max( c.getPreferredSize().height, hmax);
		}
		Insets insets = container.getInsets();
		// Rows are (n-1)/cols + 1, so n=7, cols=3 gives 3 rows; with n=0 integer division
		// truncates toward zero and gives 1 row.
		return new Dimension( wmax*cols + insets.left + insets.right,
							  ((n-1)/cols + 1) * hmax + insets.top + insets.bottom);
	}

	public Dimension maximumSize(Container container) {
		return minimumLayoutSize( container);
	}

	public void layoutContainer(Container container) {
		checkContainer( container);
		Insets insets = container.getInsets();
		Dimension rs = new Dimension( container.getWidth() - (insets.left+insets.right),
										   container.getHeight() - (insets.top+insets.bottom));
		int n = container.getComponentCount();
		int x=insets.left, wl = rs.height, rows = (n-1)/cols + 1;
		for( int c=0; c<cols; c++) {            // traverse in column-major-order
			int y = insets.top, hl = rs.height;
			for( int r=0; r<rows; r++) {
				// Cell edges come from c*width/cols rather than a fixed cell width, so the
				// rounding remainder is spread out: width 100 with 3 columns gives edges 0, 33,
				// 66, 100 and widths 33, 33, 34.
				x = c * rs.width/cols;
				y = r * rs.height/rows;
				int w = (c+1) * rs.width/cols  - x;
				int h = (r+1) * rs.height/rows - y;
				if( x + w > rs.width) w = rs.width  - x;
				if( y + h > rs.height) y = rs.height - y;
				Point p = new Point( x+insets.left, y+insets.top);
				Dimension d = new Dimension( w, h);
				// Children are indexed row by row although the loops run column first; cells past
				// the last child stay empty.
				int i = r*cols + c;
				if( i < n) resizeComponent( container.getComponent( i), p, d);
			}
		}
	}

	private void resizeComponent( Component c, Point p, Dimension d) {
		c.setBounds( p.x, p.y, d.width, d.height);
	}
}

/*
 * Swing component that paints a sample of one fill pattern. It fills the area inside its border
 * with the shared image background colour, then paints the pattern over it. setPattern swaps the
 * pattern and schedules a repaint.
 */
package tallaVan.dialogs;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.e2.FillPattern;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class FillPatternPreviewPanel extends JComponent {

	private FillPattern pattern;
	
	public FillPatternPreviewPanel() {
		super();
	}
	
	public void setPattern(FillPattern p) {
		pattern = p;
		repaint();
	}
	
	public void paint( Graphics g ) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g;
		// With no pattern, only the default painting is done.
		if (pattern == null) return;
		
		
		Dimension dim  = getSize();
		Insets ins = getInsets();
		
		// Clear the sample area;
		Rectangle2D sample = getBounds();
	    // The bounds are shrunk by the border insets so the sample does not cover the border.
	    sample.setRect(sample.getX()+ins.left,sample.getY()+ins.top,
	    		sample.getWidth()-ins.left-ins.right,
	    		sample.getHeight()-ins.top-ins.bottom);
	    g2.setColor(ColoredImage.getBackground());
	    g2.fill(sample);

		// Paint the pattern over it.
        pattern.paint(g2,sample,RenderContext.AS_NORMAL);
		

	}
	
}

/*
 * Base for split and trim rules: it holds whether a split or a trim is done and draws cross icons
 * at up to two feedback points that subclasses set. init clears both points, and in split mode
 * only the first point is drawn.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;

/**
 * a split-base class
 */

public class SplitRule extends InsertShapeRule {

	protected boolean split;
	/**
	 * Loaded once for all instances, from the resource next to the Icons class.
	 */
	private static ColoredImage icon;


	static {
		icon = new ColoredImage(Icons.class.getResourceAsStream("cross2.gif"));
	}


	public SplitRule(boolean split) {
		this.split = split;
	}


	public void init() {
		splitAt1 = null;
		splitAt2 = null;
	}


	private Point2d splitAt1;
	private Point2d splitAt2;

	protected void setFeedback(Point2d p1,Point2d p2) {
		splitAt1 = p1;
		splitAt2 = p2;
	}


	public void paint(Graphics2D g2,DocumentView view) {


		if(splitAt1 != null)
			DocumentView.paintIcon(g2,view,splitAt1,icon.getImage(),-9,-9);

		if(!split) {
			if(splitAt2 != null)
				DocumentView.paintIcon(g2,view,splitAt2,icon.getImage(),-9,-9);
		}


	}


}

/*
 * Base for snap commands. Each handled mouse event becomes a world point, is passed through snapIt
 * (overridden by subclasses such as SnapCenterCommand) and then the solver's X/Y lock, and is sent
 * to the solver as a point argument. The snapped point and its icon are kept so paint2 can draw a
 * marker at that point.
 */
package tallaVan.commands;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftArgument;
import tallaVan.DraftDocument;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public abstract class SnapCommand extends PickShapesCommand {


	public static ColoredImage m_DefaultSnapIcon	= new ColoredImage(Icons.class.getResourceAsStream("snap2.gif"));
	public static ColoredImage m_SnapIconI			= new ColoredImage(Icons.class.getResourceAsStream("snapI.gif"));
	public static ColoredImage m_SnapIconV			= new ColoredImage(Icons.class.getResourceAsStream("snapV.gif"));
	public static ColoredImage m_SnapIconA			= new ColoredImage(Icons.class.getResourceAsStream("snapA.gif"));
	public static ColoredImage m_SnapIconC			= new ColoredImage(Icons.class.getResourceAsStream("snapC.gif"));
	public static ColoredImage m_SnapIconQ			= new ColoredImage(Icons.class.getResourceAsStream("snapQ.gif"));
	public static ColoredImage m_SnapIconM			= new ColoredImage(Icons.class.getResourceAsStream("snapM.gif"));

	protected Point2d snapPoint;
	ColoredImage m_SnapIcon = m_DefaultSnapIcon;

	public SnapCommand(DraftDocument document, String name, String icon) 
	{
		super(document, name, icon);
	}
	
	
	/**
	 * Repaints only when a snap point was showing, so clearing twice triggers no second update.
	 */
	public void clearFeedback() {
		super.clearFeedback();
		if (snapPoint != null) {
			snapPoint = null;
			updateFeedback();
		}
	}
	
	public void init() {
		super.init();
		snapPoint = null;
	}

	protected Point2d defaultPoint(MouseEvent e) {
		return m_Solver.applyLockXY(e, toWorldPoint(e));
	}
	
	protected void handleMouse(MouseEvent e, boolean tentative) {	
		// All argument changes for one mouse event are bracketed by begin and end calls on the
		// solver.
		m_Solver.beginChangeArguments();
		Point2d p = toWorldPoint(e);
		// A one-element array used as an out parameter; it starts with the default icon, which
		// stays if snapIt does not replace it.
		ColoredImage[] img = new ColoredImage[] {m_DefaultSnapIcon};
		p = snapIt(p, e, img);

		m_SnapIcon = img[0];
		// The X/Y lock is applied after snapping, so it can still constrain a snapped point.
		p = m_Solver.applyLockXY(e, p);		
		snapPoint = p;
		
		// Argument type 1 matches getArgType.
		addArg(new DraftArgument("", this, 1, snapPoint,e.getModifiers(), tentative));

		// A committed point removes the marker, while a tentative one keeps it for painting.
		if (!tentative) clearFeedback();
		m_Solver.endChangeArguments();
	}

	
	public int getArgType() {
		return 1;
	}

	public void paint2(Graphics2D g2, DocumentView docView) {
		super.paint2(g2, docView);

		// The marker is drawn centred on the snap point, and only in the view that currently has
		// the mouse.
		if (docView.hasMouse()) {
			if (snapPoint != null) {
				DocumentView.paintIcon(g2, docView, snapPoint,
						m_SnapIcon.getImage(), -m_SnapIcon.getImage().getWidth()/2,
						-m_SnapIcon.getImage().getHeight()/2);
			}
		}
	}




}

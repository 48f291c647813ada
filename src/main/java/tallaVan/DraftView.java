package tallaVan;

import jApp.Command;
import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Undoer;

import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;

/**
 * The drawing view: shows the document through a centre, zoom and rotation,
 * with scroll bars; it can be split into two views.
 */
public class DraftView extends DocumentView
{
	private static final int VIEW_UNDO_DEPTH = 50;
	private static boolean m_UseInverseColor = false;

	// centres the view at the world point under the mouse
	private static final Action m_CenterAtMouseAction = new AbstractAction("Center View at Mouse")
	{
		public void actionPerformed(ActionEvent e)
		{
			DocumentView view = ((DocumentView) e.getSource()).getWindow().getMouseView();
			if (view instanceof DraftView && view.getLastMouseEvent() != null)
			{
				DraftView dv = (DraftView) view;
				dv.setView(dv.viewToWorld(view.getLastMouseEvent().getPoint()), dv.getZoom(), dv.getRotation());
			}
		}
	};

	private DraftDocument m_Document;
	private DraftWindow m_Window;
	private CoordinateDisplay m_CoordinateDisplay;
	private SplitTreeNode m_Node;
	private ViewPos m_ViewPos = new ViewPos(this);
	private Undoer m_ViewUndoer = new Undoer(null, VIEW_UNDO_DEPTH);
	private JPanel m_Panel;
	private JScrollBar m_HScroll = new JScrollBar(JScrollBar.HORIZONTAL);
	private JScrollBar m_VScroll = new JScrollBar(JScrollBar.VERTICAL);
	private boolean m_UpdatingScrollBars;
	private boolean m_Scrolling;
	private BufferedImage m_Buffer;

	/**
	 * @param parent node the view's leaf is added under
	 * @param from view whose position the new view takes, or null
	 */
	public DraftView(SplitTreeNode parent, DraftDocument document, DraftWindow window, CoordinateDisplay coordinateDisplay, DraftView from)
	{
		super(false, document);
		m_Document = document;
		m_Window = window;
		m_CoordinateDisplay = coordinateDisplay;
		if (from != null)
			m_ViewPos.setViewPos(from.m_ViewPos.getCenterX(), from.m_ViewPos.getCenterY(), from.getRotation(), from.getZoom());

		m_Node = new SplitTreeNode(parent);
		m_Node.setView(this);
		parent.addChild(m_Node);

		setFocusable(true);
		setPreferredSize(new Dimension(640, 480));

		m_Panel = new JPanel(new BorderLayout());
		m_Panel.add(this, BorderLayout.CENTER);
		m_Panel.add(m_HScroll, BorderLayout.SOUTH);
		m_Panel.add(m_VScroll, BorderLayout.EAST);
		m_HScroll.setUnitIncrement(16);
		m_VScroll.setUnitIncrement(16);
		AdjustmentListener scroller = new AdjustmentListener()
		{
			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				scrolled(e);
			}
		};
		m_HScroll.addAdjustmentListener(scroller);
		m_VScroll.addAdjustmentListener(scroller);

		MouseAdapter mouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				m_Window.setLastView(DraftView.this);
			}

			public void mouseMoved(MouseEvent e)
			{
				m_CoordinateDisplay.updateCoordinates(viewToWorld(e.getPoint()));
			}

			public void mouseDragged(MouseEvent e)
			{
				m_CoordinateDisplay.updateCoordinates(viewToWorld(e.getPoint()));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);

		window.addView(this);
		if (from == null)
			window.setLastView(this);
	}

	public static Action getCenterAtMouseAction()
	{
		return m_CenterAtMouseAction;
	}

	public static void setUseInverseColor(boolean inverse)
	{
		m_UseInverseColor = inverse;
	}

	/** The view with its scroll bars. */
	public JComponent getPanel()
	{
		return m_Panel;
	}

	public JScrollBar getHScroll()
	{
		return m_HScroll;
	}

	public JScrollBar getVScroll()
	{
		return m_VScroll;
	}

	public Point2d getCenter()
	{
		return new Point2d(m_ViewPos.getCenterX(), m_ViewPos.getCenterY());
	}

	public double getZoom()
	{
		return m_ViewPos.getZoom();
	}

	public double getRotation()
	{
		return m_ViewPos.getRotation();
	}

	/** Changes the view; the change can be undone, except while the view is still being set up. */
	public void setView(Point2d center, double zoom, double rotation)
	{
		boolean undoable = isShowing()
			&& (center.x != m_ViewPos.getCenterX() || center.y != m_ViewPos.getCenterY() || rotation != getRotation() || zoom != getZoom());
		if (undoable)
			m_ViewUndoer.aboutToChange(m_ViewPos);
		m_ViewPos.setViewPos(center.x, center.y, rotation, zoom);
		if (undoable)
			m_ViewUndoer.markDirty("View Change");
		viewPosChanged();
	}

	/** Applies the current view position; ViewPos calls it when an undo restores one. */
	public void viewPosChanged()
	{
		updateViewTransform();
		updateScrollBars();
		causeRegen();
	}

	public void undoViewChange()
	{
		m_ViewUndoer.undo();
	}

	public void redoViewChange()
	{
		m_ViewUndoer.redo();
	}

	private Dimension getViewSize()
	{
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0)
			d = getPreferredSize();
		return d;
	}

	// world to view without the zoom and the centre: the rotation. The world's y axis points
	// down the screen, as CoordinateSystem's RIGHT_HANDED (y up) flips it
	private Transform2d getOrientation()
	{
		Transform2d t = new Transform2d();
		t.rotate(-getRotation());
		return t;
	}

	protected Transform2d calculateViewTransform()
	{
		Dimension d = getViewSize();
		Transform2d t = new Transform2d();
		t.translate(d.width / 2.0, d.height / 2.0);
		t.scale(getZoom(), getZoom());
		t.concatenate(getOrientation());
		t.translate(-m_ViewPos.getCenterX(), -m_ViewPos.getCenterY());
		return t;
	}

	// the box around r's corners in oriented coordinates
	private Rectangle2d getOrientedBox(Rectangle2d r)
	{
		Transform2d t = getOrientation();
		Rectangle2d box = new Rectangle2d();
		box = box.union(t.transform(new Point2d(r.x1, r.y1)));
		box = box.union(t.transform(new Point2d(r.x2, r.y1)));
		box = box.union(t.transform(new Point2d(r.x2, r.y2)));
		box = box.union(t.transform(new Point2d(r.x1, r.y2)));
		return box;
	}

	/** Shows the whole of the world rectangle r. */
	public void zoomRect(Rectangle2d r)
	{
		if (r == null || r.x2 < r.x1 || r.y2 < r.y1)
			return;
		Rectangle2d box = getOrientedBox(r);
		Dimension d = getViewSize();
		double zoom = getZoom();
		double w = box.x2 - box.x1, h = box.y2 - box.y1;
		if (w > 0 || h > 0)
			zoom = 0.95 * Math.min(w > 0 ? d.width / w : Double.MAX_VALUE, h > 0 ? d.height / h : Double.MAX_VALUE);
		setView(new Point2d((r.x1 + r.x2) / 2, (r.y1 + r.y2) / 2), zoom, getRotation());
	}

	/** Shows the selected shapes, or the drawing sheet when nothing is selected. */
	public void zoomSelection()
	{
		Rectangle2d extents = new Rectangle2d();
		Transform2d tform = new Transform2d();
		for (Iterator i = m_Document.getSelection().listIterator(); i.hasNext();)
			extents = extents.union(((DraftShape) i.next()).getExtents(tform, false));
		zoomRect(extents.x2 < extents.x1 ? m_Document.getWorldLimits() : extents);
	}

	// zooms by factor keeping the world point under p in place
	public void zoomAt(Point p, double factor)
	{
		Point2d w = viewToWorld(p);
		Point2d c = getCenter();
		Point2d nc = w.add(c.substract(w).scale(1 / factor));
		setView(nc, getZoom() * factor, getRotation());
	}

	// scroll bar values are the visible area in oriented view pixels; the range covers the drawing sheet
	private void updateScrollBars()
	{
		Dimension d = getViewSize();
		Transform2d t = getOrientation();
		double z = getZoom();
		Point2d c = t.transform(getCenter()).scale(z);
		Rectangle2d box = getOrientedBox(m_Document.getWorldLimits());
		m_UpdatingScrollBars = true;
		setScrollBar(m_HScroll, c.x, box.x1 * z, box.x2 * z, d.width);
		setScrollBar(m_VScroll, c.y, box.y1 * z, box.y2 * z, d.height);
		m_UpdatingScrollBars = false;
	}

	private static void setScrollBar(JScrollBar sb, double center, double min, double max, int extent)
	{
		int value = (int) Math.round(center - extent / 2.0);
		int lo = (int) Math.min(Math.floor(min - extent / 2.0), value);
		int hi = (int) Math.max(Math.ceil(max + extent / 2.0), value + extent);
		sb.setValues(value, extent, lo, hi);
		sb.setBlockIncrement(Math.max(1, extent / 2));
	}

	private void scrolled(AdjustmentEvent e)
	{
		if (m_UpdatingScrollBars)
			return;
		// one undo step for a whole drag of the knob
		if (!m_Scrolling && isShowing())
			m_ViewUndoer.aboutToChange(m_ViewPos);
		m_Scrolling = e.getValueIsAdjusting();

		Dimension d = getViewSize();
		Transform2d t = getOrientation();
		double z = getZoom();
		Point2d c = t.transform(getCenter()).scale(z);
		if (e.getSource() == m_HScroll)
			c.x = m_HScroll.getValue() + d.width / 2.0;
		else
			c.y = m_VScroll.getValue() + d.height / 2.0;
		Point2d center = t.getInverse().transform(c.scale(1 / z));
		m_ViewPos.setViewPos(center.x, center.y, getRotation(), z);
		if (!m_Scrolling)
			m_ViewUndoer.markDirty("Scroll");
		updateViewTransform();
		causeRegen();
	}

	public void resized()
	{
		m_Buffer = null;
		updateViewTransform();
		updateScrollBars();
	}

	protected Color getViewBackground()
	{
		return m_UseInverseColor ? new Color(64, 64, 64) : new Color(160, 160, 160);
	}

	// DocumentView's regeneration sets the view transform outright, so the view is drawn into an image first
	public void paint(Graphics g)
	{
		int w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0)
			return;
		if (m_Buffer == null || m_Buffer.getWidth() != w || m_Buffer.getHeight() != h)
			m_Buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D bg = m_Buffer.createGraphics();
		try
		{
			super.paint(bg);
		}
		finally
		{
			bg.dispose();
		}
		g.drawImage(m_Buffer, 0, 0, null);
	}

	/** Paints the sheet, background images, grid, shapes by layer, the selection and the active command's feedback. */
	public void regen(Graphics2D g, Rectangle bounds)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(ColoredImage.getBackground());
		g2.fill(m_Document.getWorldLimits().asRectangle2D());
		g2.dispose();

		g2 = (Graphics2D) g.create();
		m_Document.paintBackGroundImages(g2);
		g2.dispose();

		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		Grid grid = m_Document.getGrid();
		if (grid != null)
		{
			g2 = (Graphics2D) g.create();
			grid.paint(g2, this, ucs != null ? ucs.getScale() : 1);
			g2.dispose();
		}

		g2 = (Graphics2D) g.create();
		m_Document.paintShapes(g2, false, bounds);
		g2.dispose();

		if (ucs != null)
		{
			g2 = (Graphics2D) g.create();
			CoordinateSystem.paintOriginIcon(g2, this, null, ucs.getOrigin(), ucs.getRotation(), ucs.getHandedness() == 0);
			g2.dispose();
		}

		g2 = (Graphics2D) g.create();
		m_Document.getSelection().paint(g2);
		g2.dispose();

		Point2d mark = m_Document.getEditPointMark();
		if (mark != null)
		{
			Point p = worldToView(mark);
			g2 = (Graphics2D) g.create();
			g2.setTransform(new AffineTransform());
			g2.setColor(ColoredImage.getForeground());
			g2.draw(new Line2D.Double(p.x - 5, p.y - 5, p.x + 5, p.y + 5));
			g2.draw(new Line2D.Double(p.x - 5, p.y + 5, p.x + 5, p.y - 5));
			g2.dispose();
		}

		// the selection command paints the rule preview itself; the drawing commands leave it to the view
		Command command = getCommand();
		if (command != null)
		{
			g2 = (Graphics2D) g.create();
			command.paint(g2, this);
			g2.dispose();
		}
		if (command instanceof DraftCommand)
		{
			g2 = (Graphics2D) g.create();
			m_Document.m_RuleSolver.paint(g2, this);
			((DraftCommand) command).paint2(g2, this);
			g2.dispose();
		}
	}

	public void addItemsToRightClick(JPopupMenu menu)
	{
		menu.add(new JSeparator());
		menu.add(new JMenuItem(new AbstractAction("Split Horizontally")
		{
			public void actionPerformed(ActionEvent e)
			{
				split(true, getWidth() / 2);
			}
		}));
		menu.add(new JMenuItem(new AbstractAction("Split Vertically")
		{
			public void actionPerformed(ActionEvent e)
			{
				split(false, getHeight() / 2);
			}
		}));
		if (m_Node.getParent().getParent() != null)
		{
			menu.add(new JMenuItem(new AbstractAction("Close View")
			{
				public void actionPerformed(ActionEvent e)
				{
					closeView();
				}
			}));
		}
		menu.add(new JMenuItem(new AbstractAction("View Parameters...")
		{
			public void actionPerformed(ActionEvent e)
			{
				m_Document.m_ViewParametersDialog.showDialog(DraftView.this);
			}
		}));
	}

	/**
	 * Splits this view in two, side by side (horizontal) or one above the other.
	 * @param splitAt size of the first view in pixels
	 * @return the new node, with this view on the left and a new one on the right
	 */
	public SplitTreeNode split(boolean horizontal, int splitAt)
	{
		SplitTreeNode parent = m_Node.getParent();
		SplitTreeNode node = new SplitTreeNode(parent);
		parent.replaceChild(m_Node, node);
		m_Node.setParent(node);
		node.addChild(m_Node);
		DraftView other = new DraftView(node, m_Document, m_Window, m_CoordinateDisplay, this);

		JSplitPane pane = new MySplitPane(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, null, null);
		replace(getPanel(), pane);
		pane.setLeftComponent(getPanel());
		pane.setRightComponent(other.getPanel());
		// the divider's location counts the pane's border too
		final int location = splitAt + (horizontal ? pane.getInsets().left : pane.getInsets().top);
		pane.setDividerLocation(location);
		// a split restored before the window is laid out first gets sizes too small for splitAt: set it again once it fits
		pane.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				if ((horizontal ? pane.getWidth() : pane.getHeight()) > location)
				{
					pane.setDividerLocation(location);
					pane.removeComponentListener(this);
				}
			}
		});
		node.setSplitPane(pane, horizontal);
		m_Window.configureShortcuts();
		return node;
	}

	// removes this view; the other side of its split takes the split's place
	private void closeView()
	{
		SplitTreeNode node = m_Node.getParent();
		SplitTreeNode other = node.getLeft() == m_Node ? node.getRight() : node.getLeft();
		node.getParent().replaceChild(node, other);
		other.setParent(node.getParent());
		replace(node.getSplitPane(), other.getComponent());
		m_Window.removeView(this);
		while (other.getView() == null)
			other = other.getLeft();
		m_Window.setLastView(other.getView());
	}

	// puts c where old is in old's split pane (the window's, or a split's)
	private static void replace(Component old, Component c)
	{
		JSplitPane split = (JSplitPane) old.getParent();
		int location = split.getDividerLocation();
		boolean left = split.getLeftComponent() == old;
		split.remove(old);
		if (left)
			split.setLeftComponent(c);
		else
			split.setRightComponent(c);
		split.setDividerLocation(location);
		split.revalidate();
		split.repaint();
	}
}

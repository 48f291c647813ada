/*
 * Implements the selection tool for a drafting document. It picks shapes on unlocked visible
 * layers, paints their edit handles and passes clicks on those handles to the document's rule
 * solver. When the selection changes or the mouse is pressed, selectionChanged stores the union of
 * the selected shapes' extents, in user coordinates, in the shared SelectionInfo. A double click
 * then shows box handles for stretching and a triple click box handles for rotating; otherwise
 * each shape's own points are drawn as squares. handleClicked receives either a shape with an
 * integer index or a null object with a HandleType, matching the two painting paths.
 */
package tallaVan.commands;

import jApp.AbstractSelectionCommand;
import jApp.Command;
import jApp.Document;
import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selectable;
import jApp.Selection;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.DraftCommand;
import tallaVan.DraftDocument;
import tallaVan.RuleSet;
import tallaVan.ShapeSelection;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;

public class SelectionCommand extends AbstractSelectionCommand<DraftDocument> {

    
	/**
	 * Names the handle positions around the selection box. START_ANGLE and ARC_ANGLE have
	 * coefficients and rotation icons, but selectionChanged never adds them as handles.
	 */
	public static enum HandleType {
		CENTER,
		LEFT, 
		RIGHT, 
		TOP, 
		BOTTOM, 
		LEFT_TOP, 
		RIGHT_TOP, 
		LEFT_BOTTOM, 
		RIGHT_BOTTOM,
		START_ANGLE,
		ARC_ANGLE
	};
 
    
    /**
     * A mutable handle position, kept in the same user coordinates as the selection extents and
     * converted to world coordinates only when painted.
     */
    public static class Handle {
    	Point2d m_Position;
    	
    	public Handle(Point2d p) {
    		m_Position = p;
    	}
    	public void setLocation(Point2d p) {
    		m_Position = p;
    	}
    }
   
    /**
     * Per-document record of the selection box (m_Extents) and the handles currently on it. The
     * map keeps insertion order, so painting and hit detection follow the order in which
     * selectionChanged added the handles.
     */
    public static class SelectionInfo {
    	
        public HandleType m_Handle;
        public Rectangle2d m_Extents;
        LinkedHashMap<HandleType, Handle> m_Handles = new LinkedHashMap<HandleType, Handle>();
    	/**
    	 * Four weights per handle type: x = x1*c[0] + x2*c[1] and y = y1*c[2] + y2*c[3], so each
    	 * handle is a fixed blend of the box edges.
    	 */
    	private static Hashtable<HandleType, double[]> m_HandleCoeffs = new Hashtable<HandleType, double[]>();
    	 
    	static {
    		
    		// For example, with extents x1=0, x2=10, y1=0, y2=20, LEFT_TOP (1,0,0,1) gives (0,20),
    		// CENTER gives (5,10) and START_ANGLE (0.25,0.75,0.5,0.5) gives (7.5,10).
    		initCoeffs(HandleType.START_ANGLE, 0.25,0.75,0.5,0.5);
    		initCoeffs(HandleType.ARC_ANGLE, 0.25,0.75,0.5,0.5);
    		initCoeffs(HandleType.LEFT_TOP, 1,0,0,1);
    		initCoeffs(HandleType.LEFT_BOTTOM, 1,0,1,0);
    		initCoeffs(HandleType.RIGHT_TOP, 0,1,0,1);
    		initCoeffs(HandleType.RIGHT_BOTTOM, 0,1,1,0);
			initCoeffs(HandleType.CENTER, .5,.5,.5,.5);
			initCoeffs(HandleType.LEFT, 1,0,.5,.5);
			initCoeffs(HandleType.RIGHT, 0,1,.5,.5);
			initCoeffs(HandleType.TOP, .5,.5,0,1);
			initCoeffs(HandleType.BOTTOM, .5,.5,1,0);
    	}
    	
    	private static void initCoeffs(HandleType type, double... coeffs) {
    		// getHandleLocation reads c[0] to c[3] without checking, so every entry must hold
    		// exactly four weights.
    		if (coeffs.length != 4) throw new IllegalArgumentException();
    		
    		m_HandleCoeffs.put(type, coeffs);
    	}
    	
        /**
         * Needs m_Extents to be set, since a null box fails on the first field read. All eleven
         * handle types have coefficients from the static block.
         */
        public Point2d getHandleLocation(HandleType type) {
        	Rectangle2d e = m_Extents;
        	double[] c = m_HandleCoeffs.get(type);
        	return new Point2d(e.x1 * c[0] + e.x2 * c[1], e.y1 * c[2] + e.y2*c[3]);
        }

        /**
         * Moves only a handle already in the map; a type not shown in the current mode is ignored.
         */
        public void setHandleLocation(HandleType type, Point2d p) {
        	Handle h = m_Handles.get(type);
        	if (h != null) h.setLocation(p);
        }
    };

	
	private static BasicStroke m_Plain = new BasicStroke(0.0f, 
			BasicStroke.CAP_ROUND, 
			BasicStroke.JOIN_ROUND, 
			0.0f, new float[] {2,2}, 0);
	/**
	 * The rotation table also covers START_ANGLE and ARC_ANGLE, while the stretch table holds only
	 * the nine box handles that selectionChanged adds.
	 */
	private static LinkedHashMap<HandleType, ColoredImage> m_RotationIcons;
	private static LinkedHashMap<HandleType, ColoredImage> m_StretchIcons = new LinkedHashMap<HandleType, ColoredImage>();
	
	
	/**
	 * Both flags are set from the click count in selectionChanged, so at most one is true at a
	 * time. When both are false, the shapes' own handles are painted instead of box handles.
	 */
	public boolean m_InStretchMode;
	public boolean m_InRotateMode;

	static {
		initIcon(m_StretchIcons, HandleType.CENTER, "stretch_handle_center.png");
		initIcon(m_StretchIcons, HandleType.LEFT, "stretch_handle_left.png");
		initIcon(m_StretchIcons, HandleType.RIGHT, "stretch_handle_right.png");
		initIcon(m_StretchIcons, HandleType.TOP, "stretch_handle_top.png");
		initIcon(m_StretchIcons, HandleType.BOTTOM, "stretch_handle_bottom.png");
		initIcon(m_StretchIcons, HandleType.LEFT_TOP, "stretch_handle_left_top.png");
		initIcon(m_StretchIcons, HandleType.LEFT_BOTTOM, "stretch_handle_left_bottom.png");
		initIcon(m_StretchIcons, HandleType.RIGHT_BOTTOM, "stretch_handle_right_bottom.png");
		initIcon(m_StretchIcons, HandleType.RIGHT_TOP, "stretch_handle_right_top.png");
		
		m_RotationIcons = new LinkedHashMap<HandleType, ColoredImage>();
		initIcon(m_RotationIcons, HandleType.CENTER, "rotation_handle_center.png");
		initIcon(m_RotationIcons, HandleType.START_ANGLE, "rotation_handle_start.png");
		initIcon(m_RotationIcons, HandleType.ARC_ANGLE, "rotation_handle_arc.png");
		initIcon(m_RotationIcons, HandleType.LEFT_TOP, "rotation_handle_left_top.png");
		initIcon(m_RotationIcons, HandleType.RIGHT_TOP, "rotation_handle_right_top.png");
		initIcon(m_RotationIcons, HandleType.LEFT_BOTTOM, "rotation_handle_left_bottom.png");
		initIcon(m_RotationIcons, HandleType.RIGHT_BOTTOM, "rotation_handle_right_bottom.png");
		initIcon(m_RotationIcons, HandleType.LEFT, "rotation_handle_left.png");
		initIcon(m_RotationIcons, HandleType.RIGHT, "rotation_handle_right.png");
		initIcon(m_RotationIcons, HandleType.TOP, "rotation_handle_top.png");
		initIcon(m_RotationIcons, HandleType.BOTTOM, "rotation_handle_bottom.png");
	}

	private static void initIcon(LinkedHashMap<HandleType, ColoredImage> collection, HandleType type, String name) {		
		Point2d ptHotSpot = new Point2d();
		// Icons are loaded as resources found next to the Icons class.
		ColoredImage icon = new ColoredImage(Icons.class.getResourceAsStream(name));
		collection.put(type, icon);
	}
	

    private boolean m_Duplicate = false;

    public SelectionCommand(DraftDocument document)  {
        super(document, "Select");
    }
    
    public SelectionCommand(DraftDocument document, String name, Icon icon) {
        super(document, name, icon);
    }
    
    
    public boolean inStretchMode() {
    	return m_InStretchMode;
    }
    
    public boolean inRotateMode() {
    	return m_InRotateMode;
    }

    /**
     * Computes the position from the current extents, so m_Extents must be assigned before this is
     * called.
     */
    private void addHandle(HandleType type) {
    	m_Document.m_SelectionInfo.m_Handles.put(type, new Handle(m_Document.m_SelectionInfo.getHandleLocation(type)));
    }
    
    /**
     * A click count other than two or three clears both modes but leaves the previous handle map
     * in place; it is then simply not painted.
     */
    public void selectionChanged() {
    	// a double click switches to stretch mode, a triple click to rotate mode
    	m_InStretchMode = (getClickCount()== 2);
    	m_InRotateMode = (getClickCount()== 3);
    	Selection selection = getSelection();
    	
    	{
    		// Union of each selected shape's extents in user coordinates. It stays null for an
    		// empty selection, which skips the handle rebuild here and the box painting later.
    		Rectangle2d exts = null;
    		Transform2d tf = getDocument().getCoordinateSystem().getToUCSTransform();
    		for (Object obj : selection) {
    			DraftShape shape = (DraftShape)obj;
    			Rectangle2d e = shape.getExtents(tf, false);
    			if (exts == null) exts = e;
    			else exts = exts.union(e);
    		}
    		// Assigned before the handles are rebuilt, because addHandle reads these extents.
    		m_Document.m_SelectionInfo.m_Extents = exts;
    	}
        
    	if (m_Document.m_SelectionInfo.m_Extents != null) {
    		// Rotate and stretch modes place the same nine handles; they differ only in the icons
    		// painted and the action a click starts.
    		if(inRotateMode()) {
        		m_Document.m_SelectionInfo.m_Handles.clear();
    			
            	addHandle(HandleType.LEFT_TOP);
            	addHandle(HandleType.LEFT_BOTTOM);
            	addHandle(HandleType.RIGHT_TOP);
            	addHandle(HandleType.RIGHT_BOTTOM);
            	addHandle(HandleType.LEFT);
            	addHandle(HandleType.RIGHT);
            	addHandle(HandleType.TOP);
            	addHandle(HandleType.BOTTOM);
            	addHandle(HandleType.CENTER);
    		}
    		if (inStretchMode()) {
        		m_Document.m_SelectionInfo.m_Handles.clear();
    			
            	addHandle(HandleType.LEFT_TOP);
            	addHandle(HandleType.LEFT_BOTTOM);
            	addHandle(HandleType.RIGHT_TOP);
            	addHandle(HandleType.RIGHT_BOTTOM);
            	addHandle(HandleType.LEFT);
            	addHandle(HandleType.RIGHT);
            	addHandle(HandleType.TOP);
            	addHandle(HandleType.BOTTOM);
            	addHandle(HandleType.CENTER);
    		}
    	}
    }


    
    /**
     * Draws the icon centred on pos at half its pixel size, whatever the zoom, when t has equal x
     * and y scale and no rotation. For example, at a view scale of 2, s is 0.25, and after t the
     * icon shows at 0.5 of its native size.
     */
    private static void paintIcon(ColoredImage cimage, Point2d pos, Graphics2D g2, AffineTransform t) {
    	BufferedImage image = cimage.getImage();
        AffineTransform tm = new AffineTransform();
        double s = 0.5 / t.getScaleX();
        // preConcatenate applies each step after the ones before it, so the order is: centre the
        // image on the origin, scale it, move it to pos, then map it through the view.
        tm.preConcatenate(AffineTransform.getTranslateInstance(
        		-image.getWidth() / 2,-image.getHeight() / 2));
        
        tm.preConcatenate(AffineTransform.getScaleInstance(s,s));
        tm.preConcatenate(AffineTransform.getTranslateInstance(pos.x,pos.y));

        tm.preConcatenate(t);
        g2.drawImage(image, tm, null);
    }

    protected void setBoxSelectLineStyle(Graphics2D g) {
    	super.setBoxSelectLineStyle(g);
    	// The box-select rectangle uses the same foreground colour as the handles.
    	g.setColor(ColoredImage.getForeground());
    }
    
    
    @Override
    public void init() {
        super.init();
        m_Duplicate = false;
        // Registers for selection change events, which arrive in stateChanged; terminate removes
        // the listener again.
        m_Document.getSelection().addChangeListener(this);
    }

    public void terminate() {
        m_Document.getSelection().removeChangeListener(this);
    }

    protected Iterable<? extends Selectable> getIterator() {
        // Shapes on locked or hidden layers cannot be picked.
        return new PickIterator(getDocument(), 1) {
            public boolean isPickable(Layer shapeLayer) {
                if (shapeLayer.isLocked() ||
                        !shapeLayer.isVisible()) return false;
                return true;
            }

        };
    }
  
    private void paintShapeHandles(Graphics2D g, Transform2d tm, HitDetector hitTest) {
    	
    	for (DraftShape shape : (Selection<DraftShape>)(Selection)getSelection()) {

    		// A shape on a locked or hidden layer gets no handles, while a shape with no layer
    		// still gets them.
    		if (shape.getLayer() != null &&
    				(shape.getLayer().isLocked() || !shape.getLayer().isVisible())) continue;
    		Point2d[] handles = shape.getHandles(getDocument().getCoordinateSystem());
    		for (int i = 0; i < handles.length; i++) {
    			Point2D p = tm.transform(handles[i].asPoint2D(), null);
    			// A 7 by 7 square spanning p-4 to p+3, so its centre sits half a pixel left of and
    			// above the handle point.
    			Rectangle2D r = new Rectangle2D.Double(p.getX() - 4, p.getY() - 4, 7, 7);
    			g.setPaint(null);
    			g.setColor(ColoredImage.getForeground());
    			g.fill(r);
    			// Registers the shape with the handle's array index, which handleClicked casts
    			// back to Integer to look the point up again.
    			if (hitTest != null) hitTest.hitDetect(shape, i);
    		}
    	}
    }
    
    public static void paintRotationIcon(HandleType handle, Point2d pos, Graphics2D g2, AffineTransform t) {
    	paintIcon(m_RotationIcons.get(handle), pos, g2, t);
    }

    public static void paintStretchIcon(HandleType handle, Point2d pos, Graphics2D g2, AffineTransform t) {
    	paintIcon(m_StretchIcons.get(handle), pos, g2, t);
    }
    
    private void paintSelectionHandles(Graphics2D g, Transform2d tm, HitDetector hitTest) {
    	if (m_Document.m_SelectionInfo.m_Extents == null) return;
    	    
    	for(HandleType handle : m_Document.m_SelectionInfo.m_Handles.keySet()) {
    		// Handle positions are kept in user coordinates, so they are converted to world
    		// coordinates before the view transform is applied.
    		Point2d p = getDocument().getCoordinateSystem().toWCS(m_Document.m_SelectionInfo.m_Handles.get(handle).m_Position);		    		
    		if (inRotateMode()) paintRotationIcon(handle, p, g, tm);
    		if (inStretchMode()) paintStretchIcon(handle, p, g, tm);
    		
    		// A null object paired with a HandleType sends handleClicked into its box-handle
    		// branch.
    		if (hitTest != null) hitTest.hitDetect(null, handle);
    	}
    }

    protected void paintHandles(Graphics2D g, Transform2d tm, HitDetector hitTest) {	
    	if (inRotateMode() || inStretchMode()) 
    		paintSelectionHandles(g, tm, hitTest);
    	else 
    		paintShapeHandles(g, tm, hitTest);
    }
    
    public void paint(Graphics2D g, DocumentView view) {
        super.paint(g, view);
        paint2(g, view);
        // Rule solver feedback is painted last, so it lies over the selection and anything paint2
        // draws.
        m_Document.m_RuleSolver.paint(g, view);
    }

    /**
     * Empty hook for subclasses to paint extra feedback between the base painting and the rule
     * solver's.
     */
    public void paint2(Graphics2D g, DocumentView view) {
    }


    public void doubleClicked(MouseEvent e) {
        // The picked object is cast straight to DraftShape, so anything pickable here must be a
        // shape.
        DraftShape shape = (DraftShape)getPickedObject();
        if (shape != null) {
        	shape.doubleClick(getDocument(), e);
        }
    }

    protected void handleClicked(MouseEvent e,
            Object object, Object handle) {

        if (object != null) {
            DraftDocument m_Document = (DraftDocument)getDocument();
            // The handle is the index registered in paintShapeHandles; the point is read again
            // from the shape in the current coordinate system.
            Point2d position = ((DraftShape)object).getHandles(m_Document.getCoordinateSystem())[(Integer)handle];
            // With the meta modifier held, a handle click starts a drag from that handle point
            // instead of a stretch.
            if (e.isMetaDown()) {
            	// if snap to grid mode, put point on grid
            	if (m_Document.getCommand() instanceof SnapGridCommand) {
            		position = m_Document.getGrid().snap(position, m_Document.getCoordinateSystem().getScale());
            	}
                // The start point is set before the drag action fires, the reverse of the order in
                // dragStart.
                m_Document.m_RuleSolver.m_DragRule.setStartPoint(position);
                m_Document.m_RuleSolver.m_DragAction.onAction();
            } else {
            	if (object instanceof LineShape) {
            		LineShape line = (LineShape)object;
            		// The reference point is the line's previous point, wrapping around: with four
            		// points, handle 2 uses point 1 and handle 0 uses point 3.
            		int i = (Integer)handle;
            		if (i > 0) i--;
            		else i = line.getPointCount() - 1;
            		m_Document.m_RuleSolver.setLastPoint(line.getPoint(i));
            	}
            	// Arc, circle and elliptical arc shapes use their centre as the reference point
            	// for the stretch.
            	if (object instanceof ArcShape) {
            		ArcShape arc = (ArcShape)object;
            		m_Document.m_RuleSolver.setLastPoint(arc.getCenter());
            	}
            	if (object instanceof CircleShape) {
            		CircleShape circle = (CircleShape)object;
            		m_Document.m_RuleSolver.setLastPoint(circle.getCenter());
            	}
            	if (object instanceof EllipseArcShape) {
            		EllipseArcShape ellipseArc = (EllipseArcShape)object;
            		m_Document.m_RuleSolver.setLastPoint(ellipseArc.getCenter());
            	}
            	if (object instanceof EllipseArcShape) {
            		EllipseArcShape ellipse = (EllipseArcShape)object;
            		m_Document.m_RuleSolver.setLastPoint(ellipse.getCenter());
            	}
                // The stretch rule is given the shape and handle index before its action fires.
                m_Document.m_RuleSolver.m_StretchHandleRule.initStretch((DraftShape)object, (Integer)handle);
                m_Document.m_RuleSolver.m_StretchHandleAction.onAction();
            }
            Command cmd = m_Document.getCommand();
            if (cmd instanceof DraftCommand) {
            	((DraftCommand)cmd).clearMousePressedStatus();
            }
        } else {
        	if(inRotateMode()) {
        		
        		// In rotate mode, clicking the centre handle does nothing; any other handle starts
        		// the rotate rule from that handle.
        		if ((HandleType)handle != HandleType.CENTER) {

        			m_Document.m_RuleSolver.m_RotateSelectionRule.setStretchHandle((HandleType)handle);
        			m_Document.m_RuleSolver.m_RotateSelectionAction.onAction();
        		}
        	}
        	// In stretch mode, every box handle, the centre included, starts the stretch rule.
        	if (inStretchMode()) {
        		m_Document.m_RuleSolver.m_StretchSelectionRule.setStretchHandle((HandleType)handle);
        		m_Document.m_RuleSolver.m_StretchSelectionAction.onAction();
        	}
        }
    }

    protected void dragStart(MouseEvent e) {
        ((DraftDocument)getDocument()).m_RuleSolver.m_DragAction.onAction();
        Point2d p = getView().viewToWorld(e.getPoint());
        ((DraftDocument)getDocument()).m_RuleSolver.m_DragRule.setStartPoint(p);
    }

    protected void dragPerformed(MouseEvent e) {
    }

    protected void dragEnd(boolean successful) {
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        updateFeedback();
    }

    @SuppressWarnings("unchecked")
	protected void addItemsToRightClick(Document document, JPopupMenu popup) {
        // Rebuilds the popup from scratch each time. It lists the items from each selected shape
        // (all sharing one data table), then the active rule set's items, then fixed groups of
        // delete, align/arrange, explode/join, grouping, layer and group-editing actions.
        DraftDocument doc = (DraftDocument)document;
        popup.removeAll();
        Hashtable data = new Hashtable(10);
        boolean f = false;
        ShapeSelection selection = getDocument().getSelection();
        for (Iterator i = selection.listIterator(); i.hasNext();) {
            ((DraftShape)i.next()).popuplateRightClickMenu(getDocument(), popup, data);
            f = true;
        }
        // The separator is added only if at least one selected shape contributed items.
        if (f) popup.add(new javax.swing.JSeparator());

        RuleSet rs = doc.m_RuleSolver.getActiveRuleSet();
        if (rs != null) {
            rs.addRightClickItems(popup);
        }

        popup.add(new JMenuItem(doc.m_RuleSolver.m_DeleteAction));
        popup.add(new javax.swing.JSeparator());
        
        popup.add(doc.m_RuleSolver.m_AlignMenu);
        popup.add(doc.m_RuleSolver.m_ArrangeMenu);
        
        popup.add(new javax.swing.JSeparator());

        popup.add(new JMenuItem(doc.m_RuleSolver.m_ExplodeAction));
        popup.add(new JMenuItem(doc.m_RuleSolver.m_JoinAction));
        popup.add(new javax.swing.JSeparator());

        popup.add(new JMenuItem(doc.m_RuleSolver.m_GroupItemsAction));
        popup.add(new JMenuItem(doc.m_RuleSolver.m_UngroupItemsAction));
        popup.add(new javax.swing.JSeparator());

        popup.add(new JMenuItem(doc.m_RuleSolver.m_MoveToCurrentLayerAction));
        popup.add(new javax.swing.JSeparator());

        popup.add(new JMenuItem(doc.m_RuleSolver.m_EditGroupAction));
        popup.add(new JMenuItem(doc.m_RuleSolver.m_ExitGroupAction));
        popup.add(new JMenuItem(doc.m_RuleSolver.m_ExitAllGroupsAction));
    }

    @Override
	public void mousePressed(MouseEvent e) {
		// The base handling runs first, so the click count read in selectionChanged belongs to
		// this press.
		super.mousePressed(e);
		selectionChanged();
	}
    
	/**
	 * Reached through the selection listener that init registers.
	 */
	public void stateChanged(ChangeEvent e) {
		selectionChanged();
	}

}

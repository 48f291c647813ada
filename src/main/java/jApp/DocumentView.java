/*
 * A Swing panel that draws a document and turns user input into calls on the active command.
 * Painting is handed to a Regenerator, which is built in the constructor and also receives
 * regeneration requests on resize. Cached view transforms and their inverses map between world and
 * view coordinates, and stay null until updateViewTransform runs, which setWindow triggers. The
 * window must be set before mouse events or coordinate conversions, since setMouseView, hasMouse
 * and worldToView use it or the cached transforms. Each mouse event records this view as the mouse
 * view, gives right-click handling the first chance to consume it, and then passes it to the
 * command.
 */
package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.VolatileImage;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class DocumentView extends JPanel
                       
{
    private volatile Transform2d m_UnitTransformation = new Transform2d();

    /**
     * The view transform, a copy of it, and the inverse of each, all rebuilt together by
     * updateViewTransform.
     */
    private volatile Transform2d m_ViewTransformation, m_ViewTransformation2, m_InverseViewTransformation, m_InverseViewTransformation2;

    private volatile Object m_Lock = new Object();
    
    /**
     * Cleared by resize.
     */
    private volatile VolatileImage m_RepaintBuffer;

    private volatile Graphics2D m_ViewGraphics;
    private volatile Graphics2D m_PanelGraphics;
    private volatile DocumentWindow m_Window;
    private volatile Document m_Document;
    
    private volatile Regenerator m_Regenerator;
    
    private volatile boolean m_BackgroundRegen;

    /**
     * Per-view command override; while null, getCommand falls back to the document's command.
     */
    private volatile Command m_Command = null;
    private volatile int m_RedrawCount = 1;

    private static volatile boolean TRACK_PERFORMANCE = true;
    private volatile int m_ContentLostCount = 0;
    
    /**
     * Last mouse event seen by this view, reset to null when the mouse exits.
     */
    private volatile MouseEvent m_MouseEvent;
    private volatile Command m_HasMouse;
    
    private volatile JPopupMenu m_RightClickMenu;
    
    private volatile DropTarget m_Target;
    private volatile DragSource m_Source;
    private volatile DragGestureRecognizer m_Recognizer;
    
    private long m_Time0;
    
    /**
     * Static, so it is shared by every view and overwritten by each constructor from its
     * application.
     */
    static boolean m_IsInRetinaModeX = false;
    
    public static boolean isInRetinaModeX()
    {
        return m_IsInRetinaModeX;
    }
    
    public DocumentView(Document document)
    {
        this(true, document);
    }
    
    /**
     * @param background - should regeneration occur in the background
     * @param document
     */
    public DocumentView(boolean background, Document document)
    {
        super(false); //not double buffered
        
        Application app = document.getApplication();
        // Because the field is static, the value from the most recently constructed view applies
        // to all views.
        m_IsInRetinaModeX = app.isInRetinaModeX();
        
        m_Document = document;    
        m_BackgroundRegen = background;
        // The Regenerator gets this view and the background flag; paint and causeRegen both go
        // through it.
        m_Regenerator = new Regenerator(this, m_BackgroundRegen);
        
        // Opaque tells Swing the panel paints its whole area, so nothing behind it is drawn first.
        setOpaque(true);
        
        // Listeners for events handled by this documentview
        AuxListener listener = new AuxListener();
        
        // One AuxListener instance serves as mouse, motion, component and key listener.
        addMouseListener(listener);
        addMouseMotionListener(listener);
        addComponentListener(listener);
        addKeyListener(listener);
        
    }//constructor
    
    public MouseEvent getLastMouseEvent()
    {
        return m_MouseEvent;
    }
    
    /**
     * A null event clears the window's mouse view and the last event, but the document's command
     * still gets this view as m_LastView.
     */
    private void setMouseView(MouseEvent e)
    {
        m_Window.setMouseView(e!=null?this:null);
        m_MouseEvent = e;
        Command command = m_Document.getCommand();
        if (command!=null) command.m_LastView = this;
    }
    
    public boolean hasMouse()
    {
        // Same test as hasMouseFocus: whether the window's current mouse view is this panel.
        if (m_Window.getMouseView()==this) return true;
        return false;
    }

    public Command getCommand()
    {
        // A command chosen with selectCommand takes precedence over the document's command.
        if (m_Command!=null) return m_Command;
        return m_Document.getCommand();
    } 
    
    public void selectCommand(Command c)
    {
        m_Command = c;
    } 
    
    public DocumentWindow getWindow()
    {
        return m_Window;
    }    
    
    public Document getDocument()
    {
        return m_Document;
    }    
    
    /**
     * Places a half-size icon at a world point: each icon pixel is shifted by the offset, scaled
     * by 0.5, then moved to the view point, because preConcatenate applies each new step after the
     * earlier ones. With offset (-16,-16), pixel (16,16) of a 32-pixel icon becomes (0,0) and
     * lands exactly on the point, centring the icon.
     */
    public static void paintIcon(Graphics2D pg, DocumentView view, Point2d at, Image icon, int offsetx, int offsety)
    {
        Point lp = view.worldToView(at);
        try {
	        AffineTransform t = new AffineTransform();
	        t.preConcatenate(TransformFactory.getTranslateInstance(offsetx, offsety));
	        t.preConcatenate(TransformFactory.getScaleInstance(0.5, 0.5));
	        t.preConcatenate(TransformFactory.getTranslateInstance(lp.getX(), lp.getY()));
	    
	        AffineTransform st = pg.getTransform();
	        // With the identity transform in place, the icon lands in raw device pixels whatever
	        // transform pg carries; the saved transform is restored afterwards.
	        pg.setTransform(new AffineTransform());
	        pg.drawImage(icon, t, null);
	        pg.setTransform(st);
        } catch (Exception e) {
        	// Failures are printed together with the inputs and are not rethrown.
        	e.printStackTrace();
        	System.out.println(view);
        	System.out.println(at);
        	System.out.println(lp);
        	System.out.println(icon);
        	System.out.println(pg);
        }
    }
    
    public void resized()
    {
        
    }

    public boolean hasMouseFocus()
    {
        if (m_Window.getMouseView()==this) return true;
        return false;
    }
 
    public void updateViewTransform()
    {
        // calculateViewTransform is the hook for subclasses; the base version returns an identity
        // transform.
        m_ViewTransformation = calculateViewTransform();
        m_ViewTransformation2 = new Transform2d(m_ViewTransformation);
        m_InverseViewTransformation = m_ViewTransformation.getInverse();
        m_InverseViewTransformation2 = m_ViewTransformation2.getInverse();
    }
    
    protected Transform2d calculateViewTransform()
    {
        return new Transform2d();
    }
    
    public final Transform2d getViewTransform()
    {
        // Getters hand out copies, so callers cannot alter the cached transforms.
        return new Transform2d(m_ViewTransformation);
    } 
    
    public final Transform2d getViewTransform2()
    {
        return new Transform2d(m_ViewTransformation2);
    }
    
    public final Transform2d getInverseViewTransform2()
    {
        return new Transform2d(m_InverseViewTransformation2);
    }
    
    public final Transform2d getInverseViewTransform()
    {
        return new Transform2d(m_InverseViewTransformation);
    }
    
    public void causeRegen()
    {
        m_Regenerator.requestRegen();
    }
    
    public void updateFeedback()
    {
        repaint();
    }
    
    public final Point toPanelGraphicsCoordinates(Point p)
    {
        return new Point(p);
    }
    
    public final Graphics2D getViewGraphics()
    {
        // A new Graphics is fetched on every call and kept, so resetTransforms can later reapply
        // the view transform to it; getGraphics returns null when the panel is not displayable.
        m_ViewGraphics = (Graphics2D) getGraphics();
        m_ViewGraphics.setTransform(getViewTransform());
        return m_ViewGraphics;
    }  
    
    boolean first = true;
  
    public void disposeRegenBuffer()
    {
        m_Regenerator.disposeRegenBuffer();
    }
    
    /**
     * The default transform times the normalizing transform gives device units per 1/72 inch, so
     * multiplying by 72 gives dots per inch, truncated; a scale of 2.0 gives 144.
     */
    public static int[] getDPI(GraphicsConfiguration gc) {
		Graphics2D g2d = (Graphics2D) gc.createCompatibleImage(1, 1).getGraphics();
		g2d.setTransform(gc.getDefaultTransform());
		g2d.transform(gc.getNormalizingTransform());
		AffineTransform oneInch = g2d.getTransform();
		g2d.dispose();
		return new int[]{(int)(oneInch.getScaleX() * 72), (int)(oneInch.getScaleY() * 72)}; 
    }
    
    public static float[] getDisplayInches(GraphicsConfiguration gc) {
    	int dpi[] = getDPI(gc);
    	Rectangle bounds = gc.getBounds();
    	// Pixel bounds divided by DPI give the size in inches; 1920 pixels at 96 DPI is 20 inches
    	// wide.
    	return new float[]{(float)bounds.width/dpi[0], (float)bounds.height/dpi[1]};
    }

    public void paint(Graphics g)
    {
        // Records the start time of this paint.
        m_Time0 = System.nanoTime();
        try {
          // Exceptions are printed rather than thrown, so a failed regeneration does not escape
          // paint.
          m_Regenerator.regenerate((Graphics2D)g);
        } catch(Exception e) {
          e.printStackTrace();
        }
    }
    
    public void setWindow(DocumentWindow window)
    {
        m_Window = window;
        
        if (window!=null) {
            // The window's document replaces the one given to the constructor; a null window
            // clears the document.
            m_Document = window.getDocument();
        } else {
            m_Document = null;
        }
        
        // Transforms are recomputed here, which is what first makes the coordinate conversions
        // usable.
        updateViewTransform();
    }
    
    private void setDocument(Document document)
    {
        m_Document = document;
    }//setDocument
    
    private static void clearBuffer(Image image)
    {
        Graphics g = image.getGraphics();
        g.setColor(new Color(255, 255, 255));
        // Fills white across the image's full width and height.
        g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
    }//clearBuffer
    
    
    public static void resetPen(Graphics2D graphics)
    {
        graphics.setStroke(new BasicStroke());
        graphics.setColor(new Color(0, 0, 0));
    }//resetPen
    
    public static void setQualityHints(Graphics2D graphics)
    {
        // Pen is reset before hints, so callers also get a default stroke and black colour.
        resetPen(graphics);
        
        // Set rendering hints for quality.
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                  RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        
    }//setQualityHints
    
    public static void setSpeedHints(Graphics2D graphics)
    {
        resetPen(graphics);
        
        // Set rendering hints for speed.
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                  RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        
    }//setSpeedHints
    
    protected void resetTransforms()
    { 
        if (m_ViewGraphics != null) m_ViewGraphics.setTransform(getViewTransform());
    }
    
    /**
     * Overridable hooks: the canvas gets quality hints, the screen gets speed hints.
     */
    public void setViewCanvasHints(Graphics2D g2)
    {
        setQualityHints(g2);
    }
    
    public void setViewScreenHints(Graphics2D g2)
    {
        setSpeedHints(g2);
    }
    
    public void resize()
    {
        // Called from componentResized: drops the repaint buffer, runs the resized hook, then
        // requests a regeneration.
        m_RepaintBuffer = null;
        resized();
        causeRegen();
    }
    
    public HitDetector getHitTest(Point p, int r)
    {
        Transform2d t = getViewTransform();
        // The detector receives a copy of the view transform, so later view changes do not affect
        // it.
        return new HitDetector(p, r, t);
    }
    
    protected void paintDecorations(Graphics2D g)
    {
    
    }
    
    protected Color getViewBackground()
    {
        return Color.WHITE;
    }
    
    public void regen(Graphics2D g, Rectangle bounds)
    {
      
    }
    
    public Point2d viewToWorld(Point p)
    {
        // Uses the inverse of the copy, not the inverse of the primary transform.
        return m_InverseViewTransformation2.transform(new Point2d(p.x, p.y));
    }
    
    public Point worldToView(Point2d sp)
    {
        Point2d tp = m_ViewTransformation.transform(sp);
        // Adding 0.5 before the int cast rounds positive values, 2.4 to 2 and 2.6 to 3; the cast
        // truncates toward zero, so -2.6 becomes -2.
        int x = (int)(tp.x+0.5);
        int y = (int)(tp.y+0.5);
        return new Point(x, y);
    }
    
    public void drawIcon(Graphics2D g2, Point2d point, int offsetx, int offsety, Image icon)
    {
        Point lp = worldToView(point);
        // Unlike paintIcon, the offset is subtracted, no scaling is applied, and g2's own
        // transform stays in effect.
        g2.drawImage(icon, Transform2d.getTranslateInstance(lp.getX() - offsetx, lp.getY() - offsety), null);
    }

    class AuxListener implements ComponentListener, MouseMotionListener, MouseListener, KeyListener
    
    {
        //MouseListeners
        
        public void mouseClicked(MouseEvent e)
        {
            // Recording the mouse view first lets the command see this view as m_LastView before
            // it handles the event.
            setMouseView(e);
            if (handleRightClick(e)) return;
            
            Command command = getCommand();
            if (command != null) command.mouseClicked(e);
              
        }//mouseClicked
        
        public void mouseEntered(MouseEvent e)
        {
            setMouseView(e);
            Command command = getCommand();
            if (command != null) {
              command.setCursor(DocumentView.this);
              command.mouseEntered(e);
            }
        }//mouseEntered
        
        public void mouseExited(MouseEvent e)
        {
            // Document feedback is refreshed before the mouse view is cleared, and the command
            // still receives the exit event.
            m_Document.updateFeedback();
            setMouseView(null);
            Command command = getCommand();
            if (command != null) command.mouseExited(e);
            
        }//mouseExited
        
        public void mouseDragged(MouseEvent e)
        {
            setMouseView(e);
            if (handleRightClick(e)) return;

            Command command = getCommand();
            if (command != null) {
              command.setCursor(DocumentView.this);
              command.mouseDragged(e);
            }
            
        }//mouseDragged
        /**
         * Holds the time of the previous move; each move advances it to the current time.
         */
        long t0 = System.currentTimeMillis();
        public void mouseMoved(MouseEvent e)
        {
            setMouseView(e);
            Command command = getCommand();
            if (command != null) {
              command.setCursor(DocumentView.this);
              command.mouseMoved(e);
            }
            long dt = System.currentTimeMillis() - t0;
            t0 += dt;
            
        }//mouseMoved
        
        public void mousePressed(MouseEvent e)
        {
            setMouseView(e);
            if (handleRightClick(e)) return;
              
            Command command = getCommand();
            if (command != null) {
              command.setCursor(DocumentView.this);
              command.mousePressed(e);
            }
            
        }//mousePressed
        
        public void mouseReleased(MouseEvent e)
        {
            setMouseView(e);
            if (handleRightClick(e)) return;

            Command command = getCommand();
            if (command != null) {
              command.setCursor(DocumentView.this);
              command.mouseReleased(e);
            }
      
        }//mouseReleased
        
        
        //KeyListeners
        
        public void keyReleased(KeyEvent e)
        {
            Command command = getCommand();
            if (command != null) command.keyReleased(e);
            
        }//keyReleased
        
        public void keyPressed(KeyEvent e)
        {
            Command command = getCommand();
            if (command != null) command.keyPressed(e);
       
            
        }//keyPressed
        
        public void keyTyped(KeyEvent e)
        {
            Command command = getCommand();
            if (command != null) command.keyTyped(e);
            
        }//keyTyped
        
        
        //ComponentListeners
        
        public void componentHidden(ComponentEvent e)
        {
        }//componentHidden
        
        public void componentShown(ComponentEvent e)
        {
        }//componentShown
        
        public void componentResized(ComponentEvent e)
        {
            // Any size change drops the repaint buffer and requests a regeneration through resize.
            resize();
        }//componentResized
        
        public void componentMoved(ComponentEvent e)
        {
        }//componentMoved
        
    }//class AuxListener
    

    /**
     * Empty hook for subclasses to add view-specific menu items.
     */
    public void addItemsToRightClick(JPopupMenu popupMenu) {}
    
    /**
     * Returns true, consuming the event, while the menu is visible or for any popup trigger, even
     * when no menu ends up shown. Items come from the document, the window, this view, the command
     * and then each selected object, in that order. The menu is shown only if at least one item
     * was added, and the field is reset to null afterwards, so each trigger builds a fresh menu.
     */
    protected boolean handleRightClick(MouseEvent e)
    {
        // if visible, this click will consume the event
        if (m_RightClickMenu!=null&&m_RightClickMenu.isVisible()) return true;

        if (!e.isPopupTrigger()) return false; 

        m_RightClickMenu = new JPopupMenu();

        getDocument().addItemsToRightClick(m_RightClickMenu);
        getWindow().addItemsToRightClick(m_RightClickMenu);
        addItemsToRightClick(m_RightClickMenu);
        Command command = getCommand();
        if (command!=null) command.addItemsToRightClick(m_Document, m_RightClickMenu);
        boolean f = false;
        // Unchecked cast of the document's selection so that each element can add its own items.
        Selection<Selectable> selection = (Selection<Selectable>)getDocument().getSelection();
        for (Selectable obj : selection)
        {
            obj.addItemsToRightClick(getDocument(), m_RightClickMenu);
            f = true;
        }
        
        if (m_RightClickMenu.getComponentCount()>0) m_RightClickMenu.show(e.getComponent(), e.getX(), e.getY());
        m_RightClickMenu = null;
        return true;
    }    
    

    
}//class DocumentView

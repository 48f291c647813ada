package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

/**
 * The select tool: a click picks the topmost object under the mouse (shift or
 * ctrl toggles it), a drag from an object drags the selection, a drag from
 * empty space selects the objects inside the box, and a click on a handle
 * goes to handleClicked. The subclass says which objects can be picked and
 * paints the handles.
 */
public abstract class AbstractSelectionCommand<D extends Document> extends Command<D> implements ChangeListener {
    private static final int HIT_RADIUS = 3;
    private static final int DRAG_DISTANCE = 3;
    private static final BasicStroke BOX_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10.0f, new float[] {3.0f, 3.0f}, 0.0f);

    private int m_ClickCount;
    private Object m_PickedObject;
    private MouseEvent m_PressEvent;
    private Point m_MousePoint;
    private boolean m_Dragging;
    private boolean m_BoxSelecting;

    public AbstractSelectionCommand(D document, String name) {
        super(document, name);
    }

    public AbstractSelectionCommand(D document, String name, Icon icon) {
        super(document, name, icon);
    }

    /** The objects that can be picked, in painting order. */
    protected abstract Iterable<? extends Selectable> getIterator();

    /**
     * Paints the handles; g draws in view pixels and tm maps world to view pixels.
     * While hit testing, hitTest is not null and each handle is reported with hitDetect(object, handle).
     */
    protected abstract void paintHandles(Graphics2D g, Transform2d tm, HitDetector hitTest);

    protected abstract void handleClicked(MouseEvent e, Object object, Object handle);

    public abstract void doubleClicked(MouseEvent e);

    protected abstract void dragStart(MouseEvent e);

    protected abstract void dragPerformed(MouseEvent e);

    protected abstract void dragEnd(boolean successful);

    /** The click count of the latest press. */
    public int getClickCount() {
        return m_ClickCount;
    }

    /** The object picked by the latest press, or null. */
    public Object getPickedObject() {
        return m_PickedObject;
    }

    @SuppressWarnings("unchecked")
    public Selection<Selectable> getSelection() {
        return (Selection<Selectable>) m_Document.getSelection();
    }

    @Override
    public void init() {
        m_PressEvent = null;
        m_Dragging = false;
        m_BoxSelecting = false;
        super.init();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        DocumentView view = (DocumentView) e.getSource();
        m_ClickCount = e.getClickCount();
        m_PressEvent = e;
        m_MousePoint = e.getPoint();
        m_Dragging = false;
        m_BoxSelecting = false;

        HitDetector handles = view.getHitTest(e.getPoint(), HIT_RADIUS);
        paintHandles(handles.getGraphics(), view, handles);
        if (handles.getHitHandle() != null) {
            m_PressEvent = null;
            handleClicked(e, handles.getHitObject(), handles.getHitHandle());
            return;
        }

        Selectable picked = pick(view, e.getPoint());
        m_PickedObject = picked;
        Selection<Selectable> selection = getSelection();
        boolean toggle = e.isShiftDown() || e.isControlDown();
        if (picked == null) {
            if (!toggle && !selection.isEmpty()) {
                selection.clear();
                selection.fireSelectionChangedEvent();
            }
        } else if (toggle) {
            if (selection.contains(picked))
                selection.remove(picked);
            else
                selection.add(picked);
            selection.fireSelectionChangedEvent();
        } else if (!selection.contains(picked)) {
            selection.clear();
            selection.add(picked);
            selection.fireSelectionChangedEvent();
        }
        if (picked != null && m_ClickCount == 2)
            doubleClicked(e);
        updateFeedback();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (m_PressEvent == null)
            return;
        m_MousePoint = e.getPoint();
        if (!m_Dragging && !m_BoxSelecting) {
            if (m_PressEvent.getPoint().distance(m_MousePoint) < DRAG_DISTANCE)
                return;
            if (m_PickedObject != null) {
                m_Dragging = true;
                dragStart(m_PressEvent);
            } else {
                m_BoxSelecting = true;
            }
        }
        if (m_Dragging)
            dragPerformed(e);
        updateFeedback();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (m_PressEvent == null)
            return;
        MouseEvent press = m_PressEvent;
        m_PressEvent = null;
        if (m_BoxSelecting) {
            m_BoxSelecting = false;
            boxSelect((DocumentView) e.getSource(), box(press.getPoint(), e.getPoint()),
                    e.isShiftDown() || e.isControlDown());
        } else if (m_Dragging) {
            m_Dragging = false;
            dragEnd(true);
        }
        updateFeedback();
    }

    /** Paints the handles and the selection box. */
    @Override
    public void paint(Graphics2D g, DocumentView view) {
        paintHandles(g, view, null);
        if (m_BoxSelecting && m_PressEvent != null && m_PressEvent.getSource() == view) {
            AffineTransform saved = g.getTransform();
            g.transform(view.getInverseViewTransform());
            setBoxSelectLineStyle(g);
            g.draw(box(m_PressEvent.getPoint(), m_MousePoint));
            g.setTransform(saved);
        }
    }

    protected void setBoxSelectLineStyle(Graphics2D g) {
        g.setStroke(BOX_STROKE);
        g.setColor(Color.BLACK);
    }

    /** Calls paintHandles with g switched from world coordinates to view pixels. */
    private void paintHandles(Graphics2D g, DocumentView view, HitDetector hitTest) {
        AffineTransform saved = g.getTransform();
        g.transform(view.getInverseViewTransform());
        paintHandles(g, view.getViewTransform(), hitTest);
        g.setTransform(saved);
    }

    /** The topmost pickable object painted within the hit radius of p, or null. */
    private Selectable pick(DocumentView view, Point p) {
        HitDetector hit = view.getHitTest(p, HIT_RADIUS);
        Graphics2D g = hit.getGraphics();
        AffineTransform t = g.getTransform();
        Selectable picked = null;
        for (Selectable obj : getIterator()) {
            obj.paint(g);
            g.setTransform(t);
            if (hit.hitDetected())
                picked = obj;
        }
        return picked;
    }

    /** Selects the pickable objects whose outline lies inside the box (view pixels). */
    private void boxSelect(DocumentView view, Rectangle box, boolean toggle) {
        Selection<Selectable> selection = getSelection();
        if (!toggle)
            selection.clear();
        Transform2d tm = view.getViewTransform();
        for (Selectable obj : getIterator()) {
            Shape outline = obj.getOutline();
            if (outline == null || !box.contains(tm.createTransformedShape(outline).getBounds2D()))
                continue;
            if (toggle && selection.contains(obj))
                selection.remove(obj);
            else
                selection.add(obj);
        }
        selection.fireSelectionChangedEvent();
    }

    private static Rectangle box(Point a, Point b) {
        return new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y));
    }
}

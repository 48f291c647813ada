package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jApp.DocumentWindow;
import jApp.Point2d;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

import tallaVan.e2.DraftShape;

/**
 * Drives a drawing window the way a user does: tool actions by their icon key, mouse events on
 * the view at world points, values typed in the numeric-entry fields, Esc, right-click items.
 * Every call runs on the event thread.
 */
public final class ToolDriver extends ExternalResource {
    public DraftDocument doc;
    public DraftView view;
    private DocumentWindow window;

    /** As a rule: drives a fresh drawing opened through File > New, closed afterwards. */
    public ToolDriver() {
    }

    /**
     * Drives a drawing that is already open. Nothing in this class closes it unless the driver is
     * also used as a rule.
     */
    public ToolDriver(DraftDocument doc) {
        drive(doc);
    }

    private void drive(DraftDocument doc) {
        this.doc = doc;
        this.window = doc.getWindows().getFirst();
        this.view = (DraftView) window.getViews().getFirst();
    }

    @Override
    protected void before() throws Exception {
        drive(AppFixture.newDrawing());
    }

    @Override
    protected void after() {
        try {
            AppFixture.close(doc);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public DraftRuleSolver solver() {
        return doc.m_RuleSolver;
    }

    /** Activates the tool whose icon key is key (the toolbar button's action, found by its tooltip). */
    public DraftAction activate(String key) throws Exception {
        String tip = ToolTips.getToolTip(key);
        // Only public fields, inherited ones included, are searched. The first DraftAction whose
        // tooltip matches wins.
        for (Field f : DraftRuleSolver.class.getFields()) {
            Object a = f.get(solver());
            if (a instanceof DraftAction && tip.equals(((DraftAction) a).getToolTipText()))
                return activate((DraftAction) a);
        }
        throw new IllegalArgumentException("no tool " + key);
    }

    public DraftAction activate(DraftAction action) throws Exception {
        perform(action);
        return action;
    }

    /** Performs an action (a toolbar button, a snap command) as a click on it does. */
    public void perform(Action action) throws Exception {
        AppFixture.onEdt(() -> {
            // The window is the event source. The command is empty and no modifier keys are set.
            action.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "", System.currentTimeMillis(), 0));
            return null;
        });
    }

    public Point toView(Point2d p) throws Exception {
        return AppFixture.onEdt(() -> view.worldToView(p));
    }

    private void mouse(int id, Point p, int modifiers, int button, boolean popup) throws Exception {
        AppFixture.onEdt(() -> {
            // Dispatched straight to the view on the event thread, so it is handled before onEdt
            // returns. The click count is 1 only for MOUSE_CLICKED.
            view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiers, p.x, p.y,
                id == MouseEvent.MOUSE_CLICKED ? 1 : 0, popup, button));
            return null;
        });
    }

    /** Moves the mouse to the world point (a tentative argument). */
    public void move(Point2d w) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, toView(w), 0, MouseEvent.NOBUTTON, false);
    }

    /** The mouse leaves the view (on its way to the numeric-entry panel): the preview goes. */
    public void leave() throws Exception {
        // (-1, -1) lies outside the view. The move on the root pane then lets the frame see the
        // mouse off the view, as a real leave does.
        mouse(MouseEvent.MOUSE_EXITED, new Point(-1, -1), 0, MouseEvent.NOBUTTON, false);
        AppFixture.onEdt(() -> {
            Component c = ((javax.swing.JFrame) window).getRootPane();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 1, 1, 0, false));
            return null;
        });
    }

    /** Moves to, presses, releases and clicks at the world point; modifiers are extra InputEvent masks. */
    public void click(Point2d w, int modifiers) throws Exception {
        Point p = toView(w);
        // The move comes first so the tool sees the point as tentative before the press, as a real
        // mouse shows it.
        mouse(MouseEvent.MOUSE_MOVED, p, modifiers, MouseEvent.NOBUTTON, false);
        // Only the press carries BUTTON1_DOWN_MASK. By the release and the click the button is up.
        mouse(MouseEvent.MOUSE_PRESSED, p, modifiers | InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, false);
        mouse(MouseEvent.MOUSE_RELEASED, p, modifiers, MouseEvent.BUTTON1, false);
        mouse(MouseEvent.MOUSE_CLICKED, p, modifiers, MouseEvent.BUTTON1, false);
    }

    public void click(double x, double y) throws Exception {
        click(new Point2d(x, y), 0);
    }

    /** Right-clicks at the world point and chooses the item with this text from the menu shown. */
    public void rightClick(Point2d w, String item) throws Exception {
        // The popup flag is set on the press itself, so the menu opens without a release.
        mouse(MouseEvent.MOUSE_PRESSED, toView(w), InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, true);
        AppFixture.onEdt(() -> {
            JMenuItem found = null;
            // Every visible popup in every window is hidden, and the item is taken from the first
            // one found. This way no menu stays open after the click.
            for (java.awt.Window win : java.awt.Window.getWindows())
                for (JPopupMenu menu : AppFixture.findAll(win, JPopupMenu.class))
                    if (menu.isVisible()) {
                        if (found == null)
                            found = AppFixture.item(menu, item);
                        menu.setVisible(false);
                    }
            if (found == null)
                throw new IllegalStateException("no right-click item " + item);
            found.doClick();
            return null;
        });
    }

    /** Clicks the options-panel button that sets the active tool's option name to value. */
    public void option(String name, Object value) throws Exception {
        AppFixture.onEdt(() -> {
            // The button's tooltip key is name and value joined by "_", e.g. option("mode", 2)
            // looks up "mode_2".
            String tip = ToolTips.getToolTip(name + "_" + value);
            for (javax.swing.JToggleButton b : AppFixture.findAll(window, javax.swing.JToggleButton.class))
                if (tip.equals(b.getToolTipText()) && b.isShowing()) {
                    // A button that is already selected is left alone, so the option is set rather
                    // than toggled off.
                    if (!b.isSelected())
                        b.doClick();
                    return null;
                }
            throw new IllegalStateException("no option button " + name + "_" + value);
        });
    }

    /** Centres the view at (x, y) with zoom pixels per drawing unit. */
    public void zoom(double x, double y, double zoom) throws Exception {
        AppFixture.onEdt(() -> {
            view.setView(new Point2d(x, y), zoom, 0);
            return null;
        });
    }

    /** Types text into the numeric-entry field labelled label and presses Enter (the mouse goes from the view to the field first). */
    public void type(String label, String text) throws Exception {
        // Unlike leave(), the next move goes to the field rather than the root pane.
        mouse(MouseEvent.MOUSE_EXITED, new Point(-1, -1), 0, MouseEvent.NOBUTTON, false);
        AppFixture.onEdt(() -> {
            JTextField field = findField(label);
            field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 2, 2, 0, false));
            field.setText(text);
            // Fires the field's action listeners as Enter does. Setting the text alone does not.
            field.postActionEvent();
            return null;
        });
    }

    /** The numeric-entry field labelled label. */
    public JTextField field(String label) throws Exception {
        return AppFixture.onEdt(() -> findField(label));
    }

    private JTextField findField(String label) {
            for (JLabel l : AppFixture.findAll(window, JLabel.class)) {
                if (!label.equals(l.getText()))
                    continue;
                Container p = l.getParent();
                // Stops one short of the end so i + 1 stays in range. The field must come right
                // after its label in the same parent.
                for (int i = 0; i < p.getComponentCount() - 1; i++)
                    if (p.getComponent(i) == l && p.getComponent(i + 1) instanceof JTextField)
                        return (JTextField) p.getComponent(i + 1);
            }
            throw new IllegalArgumentException("no field " + label);
    }

    /** Presses Esc in the drawing window. */
    public void esc() throws Exception {
        AppFixture.onEdt(() -> {
            KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // The first component with a window-wide Esc binding handles it. Which one that is
            // depends on the order findAll returns.
            for (JComponent c : AppFixture.findAll(window, JComponent.class)) {
                Object key = c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks);
                Action a = key == null ? null : c.getActionMap().get(key);
                if (a != null) {
                    SwingUtilities.notifyAction(a, ks, new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED), c, 0);
                    return null;
                }
            }
            throw new IllegalStateException("no Esc binding");
        });
    }

    /** Puts a shape into the drawing directly (test set-up, not a tool). */
    public <T extends DraftShape> T put(T shape) throws Exception {
        return AppFixture.onEdt(() -> {
            doc.insertNewShape(null, shape);
            doc.markDirty("Set Up");
            return shape;
        });
    }

    /** Two pixels in drawing units: how near a clicked point lands to the world point asked for. */
    public double tol() throws Exception {
        // Example: at a zoom of 4 pixels per unit, tol is 0.5 units.
        return 2 / AppFixture.onEdt(() -> view.getZoom());
    }

    /** The shapes of the drawing (active group), in order. */
    public List<DraftShape> shapes() throws Exception {
        return AppFixture.shapes(doc);
    }

    /** The shapes added since before, of the given class. */
    public <T> List<T> added(List<DraftShape> before, Class<T> type) throws Exception {
        List<T> list = new ArrayList<T>();
        for (DraftShape s : shapes())
            if (!before.contains(s) && type.isInstance(s))
                list.add(type.cast(s));
        return list;
    }

    /** The one shape of the given class added since before (there must be exactly one). */
    public <T> T one(List<DraftShape> before, Class<T> type) throws Exception {
        List<T> list = added(before, type);
        assertEquals(1, list.size());
        return list.get(0);
    }

    /** Asserts that got lies less than tol() from want. */
    public void near(Point2d want, Point2d got) throws Exception {
        // Strictly less: a point exactly tol() away fails.
        assertTrue(want + " != " + got, want.distance(got) < tol());
    }
}

/*
 * Drives a DraftView with synthetic mouse and key events, dispatched on the event thread, and
 * checks the document's selection and the points of two horizontal lines. The first line, a, runs
 * from (100, 100) to (300, 100) and the second, b, from (100, 200) to (300, 200). Each test gets
 * both lines in a new drawing from open, and close disposes of that drawing. Points are given in
 * drawing units and turned into whole view pixels by at, so checks on positions reached through
 * the mouse allow 1.5 * pixel(). mouse builds one event, and click and drag chain presses, drags
 * and releases in the order a real button produces them.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jApp.Point2d;

import tallaVan.e2.LineShape;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Select with the mouse, drag and stretch, nudge, the right-click menu: events on the DraftView. */
public class CMouseTest {
    /**
     * Extended down-masks, or-ed with other masks in click and drag.
     */
    private static final int B1 = InputEvent.BUTTON1_DOWN_MASK, SHIFT = InputEvent.SHIFT_DOWN_MASK;

    private DraftDocument doc;
    private DraftView view;
    private LineShape a, b;

    @Before
    public void open() throws Exception {
        doc = AppFixture.newDrawing();
        view = (DraftView) doc.getWindows().getFirst().getViews().getFirst();
        a = DialogSteps.line(doc, 100, 100, 300, 100);
        b = DialogSteps.line(doc, 100, 200, 300, 200);
    }

    @After
    public void close() throws Exception {
        AppFixture.close(doc);
    }

    /**
     * worldToView runs on the event thread and gives an integer Point, so a hit can land up to
     * about half a pixel from the exact drawing point.
     */
    private Point at(double x, double y) throws Exception {
        return AppFixture.onEdt(() -> view.worldToView(new Point2d(x, y)));
    }

    /**
     * A drag event names NOBUTTON, as AWT does for MOUSE_DRAGGED, so the held button shows only in
     * modifiers; presses and releases name BUTTON1. The click count is always 1, and popup is
     * passed through for the right-click test.
     */
    private void mouse(int id, Point p, int modifiers, boolean popup) throws Exception {
        AppFixture.onEdt(() -> {
            view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1, popup,
                id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
            return null;
        });
    }

    private void click(Point p, int modifiers) throws Exception {
        // The press carries B1 because the button is down; the release drops it but keeps the
        // other masks, such as SHIFT.
        mouse(MouseEvent.MOUSE_PRESSED, p, B1 | modifiers, false);
        mouse(MouseEvent.MOUSE_RELEASED, p, modifiers, false);
    }

    private void drag(Point from, Point to) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, from, B1, false);
        // One drag at the midpoint comes before the last drag, so the view sees the movement in
        // two steps. Integer division truncates: a drag from (10, 11) to (30, 50) passes through
        // (20, 30).
        mouse(MouseEvent.MOUSE_DRAGGED, new Point((from.x + to.x) / 2, (from.y + to.y) / 2), B1, false);
        mouse(MouseEvent.MOUSE_DRAGGED, to, B1, false);
        mouse(MouseEvent.MOUSE_RELEASED, to, 0, false);
    }

    private Object[] selection() throws Exception {
        return AppFixture.onEdt(() -> doc.getSelection().getSelected().toArray());
    }

    // one view pixel in drawing units
    private double pixel() {
        // At zoom 2, one pixel is 0.5 drawing units, so 1.5 * pixel() allows 0.75.
        return 1 / view.getZoom();
    }

    @Test
    public void clickShiftClickAndRubberBand() throws Exception {
        // A click on a selects only a. The first shift-click adds b, and the second shift-click
        // removes a again. A plain click at y = 150, between the lines, clears the selection. The
        // band from (50, 50) to (350, 150) encloses a but not b, which lies at y = 200.
        click(at(200, 100), 0);
        assertEquals(Arrays.asList(a), Arrays.asList(selection()));
        click(at(200, 200), SHIFT);
        assertEquals(Arrays.asList(a, b), Arrays.asList(selection()));
        click(at(200, 100), SHIFT);
        assertEquals(Arrays.asList(b), Arrays.asList(selection()));
        click(at(200, 150), 0);
        assertEquals(0, selection().length);
        drag(at(50, 50), at(350, 150));
        assertEquals(Arrays.asList(a), Arrays.asList(selection()));
    }

    @Test
    public void dragMovesTheSelectionAndAHandleStretchesALine() throws Exception {
        click(at(200, 100), 0);
        // A drag that starts on the selected line moves both of its ends 60 units down in drawing
        // y, and x stays at 100.
        drag(at(200, 100), at(200, 160));
        assertEquals(160, a.getPoint(0).y, 1.5 * pixel());
        assertEquals(160, a.getPoint(1).y, 1.5 * pixel());
        assertEquals(100, a.getPoint(0).x, 1.5 * pixel());
        AppFixture.onEdt(() -> {
            AppFixture.menuItem(doc, "Edit", "Undo").doClick();
            return null;
        });
        // Undo puts back the stored value, so the check allows 1e-9 instead of a pixel tolerance.
        assertEquals(100, a.getPoint(0).y, 1e-9);

        // the end handle of a, with b selected too: b keeps its points
        click(at(200, 200), SHIFT);
        // The drag starts on a's end point (300, 100), which is its handle, so only that end
        // moves, to x = 350. a's start point and all of b keep their exact values.
        drag(at(300, 100), at(350, 100));
        assertEquals(350, a.getPoint(1).x, 1.5 * pixel());
        assertEquals(100, a.getPoint(0).x, 1e-9);
        assertEquals(300, b.getPoint(1).x, 1e-9);
        assertEquals(200, b.getPoint(0).y, 1e-9);
    }

    @Test
    public void arrowKeysNudgeTheSelectionOneGridStep() throws Exception {
        click(at(200, 100), 0);
        // The expected nudge in drawing units: the grid spacing times the scale of the coordinate
        // system.
        double step = doc.getGrid().m_Spacing * doc.getCoordinateSystem().getScale();
        // The screen position of a's start point, taken before the keys, for comparing screen
        // direction afterwards.
        Point before = at(100, 100);
        for (int key : new int[] {KeyEvent.VK_UP, KeyEvent.VK_RIGHT})
            AppFixture.onEdt(() -> {
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
                return null;
            });
        // One press of VK_UP and one of VK_RIGHT move the point by +step in x and -step in y. A
        // smaller drawing y shows higher on the screen.
        assertEquals(100 + step, a.getPoint(0).x, 1e-9);
        assertEquals(100 - step, a.getPoint(0).y, 1e-9);
        // up on the screen
        Point after = AppFixture.onEdt(() -> view.worldToView(a.getPoint(0)));
        assertTrue(after.y < before.y);
        // b was not selected, so it does not move.
        assertEquals(200, b.getPoint(0).y, 1e-9);
    }

    @Test
    public void rightClickMenuDeletesTheSelection() throws Exception {
        click(at(200, 100), 0);
        // A right press with the popup-trigger flag set and BUTTON3 in the modifiers. The helper
        // still names BUTTON1 as the button.
        mouse(MouseEvent.MOUSE_PRESSED, at(200, 100), InputEvent.BUTTON3_DOWN_MASK, true);
        // Looks through every window for a JPopupMenu that is showing and returns its item whose
        // text is "Delete". It returns null when there is none, and the assertion below reports
        // that case.
        JMenuItem delete = AppFixture.onEdt(() -> {
            for (Window w : Window.getWindows())
                for (JPopupMenu menu : AppFixture.findAll(w, JPopupMenu.class))
                    if (menu.isShowing())
                        for (Component c : menu.getComponents())
                            if (c instanceof JMenuItem && "Delete".equals(((JMenuItem) c).getText()))
                                return (JMenuItem) c;
            return null;
        });
        assertTrue("right-click menu with Delete", delete != null);
        AppFixture.onEdt(() -> {
            // The popup is hidden before the item's action runs, so it is not left showing
            // afterwards.
            delete.getParent().setVisible(false);
            delete.doClick();
            return null;
        });
        assertFalse(AppFixture.shapes(doc).contains(a));
        assertTrue(AppFixture.shapes(doc).contains(b));
    }

    /**
     * Sends a press and a release with the given click count and no drag, so the view sees a
     * double or triple click.
     */
    private void press(Point p, int clicks) throws Exception {
        AppFixture.onEdt(() -> {
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), B1, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    @Test
    public void stretchAndRotateHandlesScalePercentAndMetaDragFromAHandle() throws Exception {
        click(at(200, 100), 0);
        // a double click gives the stretch handles: the right one stretches from the left end
        press(at(200, 100), 2);
        drag(at(300, 100), at(500, 100));
        assertEquals(100, a.getPoint(0).x, 1e-9);
        assertEquals(500, a.getPoint(1).x, 1.5 * pixel());
        // a triple click gives the rotate handles: the right one turns the line round its centre (300, 100)
        press(at(300, 100), 3);
        // The handle at (500, 100) is dragged to (300, 0), straight above the centre, which turns
        // the line by 90 degrees. The end goes to (300, -100) and the start to (300, 300).
        drag(at(500, 100), at(300, 0));
        assertEquals(300, a.getPoint(0).x, 1.5 * pixel());
        assertEquals(-100, a.getPoint(1).y, 1.5 * pixel());
        // the select tool's "Scale %" scales the selection round its centre
        new ToolDriver(doc).type("Scale %", "50");
        // At 50 percent the length of 400 becomes 200 about the centre y of 100. The start moves
        // to y = 200 and the end to y = 0, so (200 + 0) / 2 = 100.
        assertEquals(200, a.getPoint(0).y - a.getPoint(1).y, 1.5 * pixel());
        assertEquals(100, (a.getPoint(0).y + a.getPoint(1).y) / 2, 1.5 * pixel());
        // Meta-drag from a shape handle moves the selection
        double x = a.getPoint(0).x;
        Point h = AppFixture.onEdt(() -> view.worldToView(a.getPoint(1)));
        Point to = new Point(h.x + 40, h.y);
        // Meta is held through the press, both drags and the release. The release drops only B1.
        mouse(MouseEvent.MOUSE_PRESSED, h, B1 | InputEvent.META_DOWN_MASK, false);
        mouse(MouseEvent.MOUSE_DRAGGED, new Point(h.x + 20, h.y), B1 | InputEvent.META_DOWN_MASK, false);
        mouse(MouseEvent.MOUSE_DRAGGED, to, B1 | InputEvent.META_DOWN_MASK, false);
        mouse(MouseEvent.MOUSE_RELEASED, to, InputEvent.META_DOWN_MASK, false);
        assertEquals(x + 40 * pixel(), a.getPoint(0).x, 1.5 * pixel());
        assertEquals(200, a.getPoint(0).y - a.getPoint(1).y, 1.5 * pixel());
    }
}

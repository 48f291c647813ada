/*
 * Tests zooming, scrolling, centring, the zoom tool, undo of view changes, split views and two
 * dialogs on a new drawing that each test opens and closes, so no view state carries from one test
 * to the next. key runs the action that a keystroke is bound to in a component's
 * WHEN_IN_FOCUSED_WINDOW map, and mouse dispatches synthetic mouse events at the pixel of a world
 * point. Zoom and centre are read on the event thread and compared with values derived from the
 * sheet size, the view size and a factor of √2 per zoom step.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jApp.DocumentWindow;
import jApp.Point2d;
import jApp.Rectangle2d;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tallaVan.e2.DraftShape;

/** Zooming, scrolling, the zoom tool, view undo and split views, in a drawing opened by File > New. */
public class HViewTest {
	private DraftDocument doc;
	private DocumentWindow window;
	private DraftView view;

	@Before
	public void open() throws Exception {
		doc = AppFixture.newDrawing();
		window = doc.getWindows().getFirst();
		view = (DraftView) window.getViews().getFirst();
	}

	@After
	public void close() throws Exception {
		AppFixture.close(doc);
	}

	/** Presses the key in view v as its key bindings (set by configureShortcuts) do. */
	static void key(JComponent v, String key) throws Exception {
		AppFixture.onEdt(() -> {
			KeyStroke ks = KeyStroke.getKeyStroke(key);
			Object name = v.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks);
			assertNotNull("no binding for " + key, name);
			Action a = v.getActionMap().get(name);
			SwingUtilities.notifyAction(a, ks, new KeyEvent(v, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				ks.getKeyCode(), KeyEvent.CHAR_UNDEFINED), v, 0);
			return null;
		});
	}

	/** The component of the window that binds key while the window has the focus. */
	static JComponent bound(java.awt.Container c, String key) {
		for (JComponent j : AppFixture.findAll(c, JComponent.class))
			if (j.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key)) != null)
				return j;
		return null;
	}

	/** One of the window's view actions that have no default key. */
	private void viewAction(String field) throws Exception {
		// Scroll and view-undo actions have no default key, so they are read from the window's
		// private fields by name. getDeclaredField throws if the name does not exist.
		Field f = DraftWindow.class.getDeclaredField(field);
		f.setAccessible(true);
		perform((Action) f.get(window));
	}

	private void perform(Action a) throws Exception {
		AppFixture.onEdt(() -> {
			a.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}

	private void mouse(DraftView v, int id, Point2d w, int button) throws Exception {
		AppFixture.onEdt(() -> {
			Point p = v.worldToView(w);
			// Only the press carries the button-down mask, and only the click event has a click
			// count of 1, as Swing reports them.
			int mods = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
			v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), mods, p.x, p.y,
				id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, button));
			return null;
		});
	}

	private void click(Point2d w) throws Exception {
		// Moved, pressed, released and clicked at one pixel, in the order a real click produces.
		mouse(view, MouseEvent.MOUSE_MOVED, w, MouseEvent.NOBUTTON);
		mouse(view, MouseEvent.MOUSE_PRESSED, w, MouseEvent.BUTTON1);
		mouse(view, MouseEvent.MOUSE_RELEASED, w, MouseEvent.BUTTON1);
		mouse(view, MouseEvent.MOUSE_CLICKED, w, MouseEvent.BUTTON1);
	}

	private double zoom() throws Exception {
		return AppFixture.onEdt(() -> view.getZoom());
	}

	private Point2d center() throws Exception {
		return AppFixture.onEdt(() -> view.getCenter());
	}

	@Test
	public void zoomKeysAndFirstViewFitsTheDrawing() throws Exception {
		Rectangle2d sheet = doc.m_DocumentSizeDialog.getDocumentRect();
		assertTrue(AppFixture.onEdt(() -> new Rectangle(view.getSize()).contains(view.worldToView(new Point2d(sheet.x1, sheet.y1)))
			&& new Rectangle(view.getSize()).contains(view.worldToView(new Point2d(sheet.x2, sheet.y2)))));
		// Fit is 0.95 of the smaller ratio of view to sheet size. A 1000 × 500 view on a 500 × 500
		// sheet gives min(2, 1) × 0.95 = 0.95.
		double fit = 0.95 * Math.min(view.getWidth() / (sheet.x2 - sheet.x1), view.getHeight() / (sheet.y2 - sheet.y1));
		key(view, "HOME");
		assertEquals(fit, zoom(), 1e-9);
		key(view, "PAGE_DOWN");
		assertEquals(fit * Math.sqrt(2), zoom(), 1e-9);
		key(view, "PAGE_UP");
		key(view, "PAGE_UP");
		// From fit × √2, two zoom-out steps divide by √2 twice, leaving fit / √2.
		assertEquals(fit / Math.sqrt(2), zoom(), 1e-9);
		key(view, "END");
		assertEquals(1.0, zoom(), 1e-9);
	}

	@Test
	public void zoomSelectionFitsTheSelectedShape() throws Exception {
		perform(doc.m_RuleSolver.m_LineAction);
		click(new Point2d(10, 10));
		click(new Point2d(50, 30));
		// Selecting everything leaves just the one line drawn, so HOME now fits that line instead
		// of the whole sheet.
		perform(doc.m_RuleSolver.m_SelectAllAction);
		assertEquals(1, doc.getSelection().size());
		Rectangle2d r = ((DraftShape) doc.getSelection().listIterator().next()).getExtents(new jApp.Transform2d(), false);
		double before = zoom();
		key(view, "HOME");
		assertEquals((r.x1 + r.x2) / 2, center().x, 1e-6);
		assertEquals((r.y1 + r.y2) / 2, center().y, 1e-6);
		assertTrue(zoom() > before);
		// the shape's corners are inside the view
		Point p1 = view.worldToView(new Point2d(r.x1, r.y1)), p2 = view.worldToView(new Point2d(r.x2, r.y2));
		assertTrue(new Rectangle(view.getSize()).contains(p1) && new Rectangle(view.getSize()).contains(p2));
	}

	@Test
	public void scrollThenUndoAndRedoTheViewChange() throws Exception {
		AppFixture.onEdt(() -> {
			// Marked clean first, so the final isDirty check shows that view changes alone do not
			// dirty the drawing.
			doc.markNotDirty();
			return null;
		});
		for (int i = 0; i < 3; i++)
			key(view, "PAGE_DOWN");
		Point2d c0 = center();
		double z0 = zoom();
		// A block step is in pixels, so in world units it is step / zoom: 100 px at zoom 2 moves
		// the centre by 50, with one pixel's worth of tolerance.
		int step = view.getHScroll().getBlockIncrement();
		viewAction("m_ScrollRightAction");
		Point2d c1 = center();
		assertEquals(c0.x + step / z0, c1.x, 1 / z0);
		assertEquals(c0.y, c1.y, 1e-6);
		viewAction("m_ScrollUpAction");
		assertTrue(Math.abs(center().y - c1.y) > 1);
		key(view, "PAGE_UP");

		// Undo unwinds the changes newest first: the PAGE_UP zoom, then the upward scroll, then
		// the rightward scroll. Redo then repeats the rightward scroll.
		viewAction("m_UndoViewChangeAction");
		assertEquals(z0, zoom(), 1e-9);
		viewAction("m_UndoViewChangeAction");
		assertEquals(c1.y, center().y, 1e-6);
		viewAction("m_UndoViewChangeAction");
		assertEquals(c0.x, center().x, 1e-6);
		viewAction("m_RedoViewChangeAction");
		assertEquals(c1.x, center().x, 1e-6);
		// view changes are not changes of the drawing
		assertFalse(doc.isDirty());
	}

	@Test
	public void centreAtMouseWithQ() throws Exception {
		Point2d at = AppFixture.onEdt(() -> view.viewToWorld(new Point(view.getWidth() / 4, view.getHeight() / 4)));
		mouse(view, MouseEvent.MOUSE_MOVED, at, MouseEvent.NOBUTTON);
		// The world point is taken again from the pixel the view actually received, because
		// converting the first point to a pixel rounds it.
		at = AppFixture.onEdt(() -> view.viewToWorld(view.getLastMouseEvent().getPoint()));
		key(view, "Q");
		assertEquals(at.x, center().x, 1e-6);
		assertEquals(at.y, center().y, 1e-6);
	}

	@Test
	public void zoomToolClickAndRectangleThenZAgain() throws Exception {
		jApp.Command before = doc.getCommand();
		// Z may be bound on a component other than the view, so bound finds the one that holds it.
		// Pressing Z again restores the command that was active before.
		key(bound(window, "Z"), "Z");
		assertSame(doc.m_ZoomCommand, doc.getCommand());

		// a click zooms in ×√2 keeping the clicked point in place
		Point2d at = new Point2d(60, 40);
		Point p = view.worldToView(at);
		double z0 = zoom();
		click(at);
		assertEquals(z0 * Math.sqrt(2), zoom(), 1e-9);
		Point2d still = view.viewToWorld(p);
		// The clicked world point must still sit under the same pixel, within one pixel in world
		// units.
		assertEquals(at.x, still.x, 1 / zoom());
		assertEquals(at.y, still.y, 1 / zoom());

		// a dragged rectangle is zoomed to
		double z1 = zoom();
		Point2d a = new Point2d(50, 30), b = new Point2d(70, 50);
		mouse(view, MouseEvent.MOUSE_PRESSED, a, MouseEvent.BUTTON1);
		mouse(view, MouseEvent.MOUSE_DRAGGED, b, MouseEvent.NOBUTTON);
		mouse(view, MouseEvent.MOUSE_RELEASED, b, MouseEvent.BUTTON1);
		assertEquals(60, center().x, 1 / z1);
		assertEquals(40, center().y, 1 / z1);
		// The rectangle is 20 × 20 centred on (60, 40), so it is fitted at 0.95 × the smaller view
		// side / 20, within 5%.
		assertEquals(0.95 * Math.min(view.getWidth(), view.getHeight()) / 20, zoom(), 0.05 * zoom());

		key(bound(window, "Z"), "Z");
		assertSame(before, doc.getCommand());
	}

	@Test
	public void splitAViewFromItsRightClickMenuAndCloseIt() throws Exception {
		// the Select tool's right-click menu holds only selection items: split from a drawing tool's menu
		perform(doc.m_RuleSolver.m_LineAction);
		rightClick(view, "Split Horizontally");
		assertEquals(2, window.getViews().size());
		DraftView other = (DraftView) window.getViews().getLast();
		assertTrue(AppFixture.onEdt(() -> other.isShowing()));
		assertEquals(view.getZoom(), other.getZoom(), 1e-9);
		// the keys act on the view last clicked in, and the shortcuts work in the new one
		double z = view.getZoom();
		// Pressing in the new view makes it the one the keys act on, so PAGE_DOWN zooms it and
		// leaves the first view as it was.
		mouse(other, MouseEvent.MOUSE_PRESSED, other.getCenter(), MouseEvent.BUTTON1);
		mouse(other, MouseEvent.MOUSE_RELEASED, other.getCenter(), MouseEvent.BUTTON1);
		key(other, "PAGE_DOWN");
		assertEquals(z * Math.sqrt(2), other.getZoom(), 1e-9);
		assertEquals(z, view.getZoom(), 1e-9);

		rightClick(other, "Close View");
		assertEquals(1, window.getViews().size());
		assertSame(view, window.getViews().getFirst());
		assertTrue(AppFixture.onEdt(() -> view.isShowing()));
	}

	@Test
	public void viewParametersFromTheRightClickMenuSetTheView() throws Exception {
		perform(doc.m_RuleSolver.m_LineAction);
		JMenuItem item = rightClickItem(view, "View Parameters...");
		DialogSteps.withDialogs(() -> item.doClick(0), w -> {
			if (!"View Parameters".equals(w.getTitle()))
				return false;
			// Rotation, Zoom %, Center X and Y in the UCS
			java.util.List<javax.swing.JTextField> f = AppFixture.findAll(w, javax.swing.JTextField.class);
			// The fields are filled in the order Rotation, Zoom %, Center X, Center Y, each
			// confirmed with an action event. 200 % gives zoom 2.
			String[] texts = {"90", "200", "50", "40"};
			for (int i = 0; i < texts.length; i++) {
				f.get(i).setText(texts[i]);
				f.get(i).postActionEvent();
			}
			return true;
		}, DialogSteps.press("OK"));
		assertEquals(2, zoom(), 1e-9);
		// Only the size of the quarter turn is checked, not its sign.
		assertEquals(Math.PI / 2, Math.abs(view.getRotation()), 1e-9);
		Point2d c = AppFixture.onEdt(() -> doc.getCoordinateSystem().toUCS(view.getCenter()));
		// The centre is typed in preferred units, so 50 and 40 are converted to world units before
		// comparing in the UCS.
		assertEquals(doc.fromPrefUnits(50), c.x, 1e-6);
		assertEquals(doc.fromPrefUnits(40), c.y, 1e-6);
	}

	@Test
	public void displayInInchesIsWhatTheNumericEntryTakes() throws Exception {
		JMenuItem display = AppFixture.item(window.getJMenuBar(), "Display...");
		DialogSteps.withDialogs(() -> display.doClick(0), w -> {
			javax.swing.JComboBox box = AppFixture.first(w, javax.swing.JComboBox.class);
			if (box == null || !"Display Preferences".equals(w.getTitle()))
				return false;
			box.setSelectedItem("inch");
			javax.swing.JTextField format = AppFixture.findAll(w, javax.swing.JTextField.class).stream()
				.filter(f -> "0.00".equals(f.getText())).findFirst().get();
			// 0.0.0 is not a valid DecimalFormat pattern, so it must be refused and the format
			// must stay 0.00.
			format.setText("0.0.0");    // a pattern DecimalFormat rejects is refused
			format.postActionEvent();
			return true;
		}, DialogSteps.press("OK"));
		assertEquals("0.00", doc.m_PreferencesDialog.getDisplayFormat().stringValue());
		ToolDriver d = new ToolDriver(doc);
		d.activate(doc.m_RuleSolver.m_LineAction);
		java.util.List<DraftShape> before = d.shapes();
		d.click(20, 60);
		d.type("Angle", "0");
		d.type("Length", "2");
		tallaVan.e2.LineShape l = d.added(before, tallaVan.e2.LineShape.class).get(0);
		// With inches shown, a typed Length of 2 means 2 inches, which is 2 × 72 = 144 points.
		assertEquals(2 * 72, l.getPoint(0).distance(l.getPoint(1)), 1e-6);
	}

	private void rightClick(DraftView v, String text) throws Exception {
		JMenuItem found = rightClickItem(v, text);
		AppFixture.onEdt(() -> {
			found.doClick();
			return null;
		});
	}

	/** The item of the view's right-click menu (the menu is closed again). */
	private JMenuItem rightClickItem(DraftView v, String text) throws Exception {
		return AppFixture.onEdt(() -> {
			Point p = new Point(v.getWidth() / 2, v.getHeight() / 2);
			// A button-3 press marked as popup trigger opens the view's menu at its centre.
			v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
			JMenuItem found = null;
			// Every visible popup in every window is hidden, and the item is taken from the first
			// one found, so no menu is left open.
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (JPopupMenu menu : AppFixture.findAll(w, JPopupMenu.class))
					if (menu.isVisible()) {
						if (found == null)
							found = AppFixture.item(menu, text);
						menu.setVisible(false);
					}
			assertNotNull("no right-click item " + text, found);
			return found;
		});
	}
}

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
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tallaVan.e2.DraftShape;

/** H: zooming, scrolling, the zoom tool, view undo and split views, in a drawing opened by File > New. */
public class HViewTest {
	private DraftDocument doc;
	private DocumentWindow window;
	private DraftView view;

	@Before
	public void open() throws Exception {
		DocumentWindow first = AppFixture.document().getWindows().getFirst();
		AppFixture.onEdt(() -> {
			item(first.getJMenuBar(), "New").doClick();
			return null;
		});
		doc = AppFixture.document();
		window = doc.getWindows().getFirst();
		view = (DraftView) window.getViews().getFirst();
	}

	@After
	public void close() throws Exception {
		AppFixture.onEdt(() -> {
			doc.markNotDirty();
			return doc.tryCloseDocument();
		});
	}

	static JMenuItem item(MenuElement parent, String text) {
		for (MenuElement e : parent.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
			JMenuItem found = item(e, text);
			if (found != null)
				return found;
		}
		return null;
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
		for (JComponent j : all(c, JComponent.class))
			if (j.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key)) != null)
				return j;
		return null;
	}

	static <T> java.util.List<T> all(java.awt.Component c, Class<T> type) {
		java.util.List<T> list = new java.util.ArrayList<T>();
		if (type.isInstance(c))
			list.add(type.cast(c));
		if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents())
				list.addAll(all(child, type));
		return list;
	}

	/** One of the window's view actions that have no default key. */
	private void viewAction(String field) throws Exception {
		Field f = DraftWindow.class.getDeclaredField(field);
		f.setAccessible(true);
		Action a = (Action) f.get(window);
		AppFixture.onEdt(() -> {
			a.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}

	private void mouse(DraftView v, int id, Point2d w, int button) throws Exception {
		AppFixture.onEdt(() -> {
			Point p = v.worldToView(w);
			int mods = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
			v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), mods, p.x, p.y,
				id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, button));
			return null;
		});
	}

	private void click(Point2d w) throws Exception {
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
		double fit = zoom();
		Rectangle2d sheet = doc.m_DocumentSizeDialog.getDocumentRect();
		Point2d c = center();
		assertEquals((sheet.x1 + sheet.x2) / 2, c.x, 1e-6);
		assertEquals((sheet.y1 + sheet.y2) / 2, c.y, 1e-6);
		key(view, "PAGE_DOWN");
		assertEquals(fit * Math.sqrt(2), zoom(), 1e-9);
		key(view, "PAGE_UP");
		key(view, "PAGE_UP");
		assertEquals(fit / Math.sqrt(2), zoom(), 1e-9);
		key(view, "END");
		assertEquals(1.0, zoom(), 1e-9);
		// nothing selected: Home shows the whole sheet again
		key(view, "HOME");
		assertEquals(fit, zoom(), 1e-9);
	}

	@Test
	public void zoomSelectionFitsTheSelectedShape() throws Exception {
		AppFixture.onEdt(() -> {
			doc.m_RuleSolver.m_LineAction.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		click(new Point2d(10, 10));
		click(new Point2d(50, 30));
		AppFixture.onEdt(() -> {
			doc.m_RuleSolver.m_SelectAllAction.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		assertEquals(1, doc.getSelection().size());
		Rectangle2d r = ((DraftShape) doc.getSelection().listIterator().next()).getExtents(new jApp.Transform2d(), false);
		double before = zoom();
		key(view, "HOME");
		assertEquals((r.x1 + r.x2) / 2, center().x, 1e-6);
		assertEquals((r.y1 + r.y2) / 2, center().y, 1e-6);
		assertTrue(zoom() > before);
		// the shape's corners are inside the view
		Point p1 = view.worldToView(new Point2d(r.x1, r.y1)), p2 = view.worldToView(new Point2d(r.x2, r.y2));
		assertTrue(p1.x >= 0 && p2.x <= view.getWidth() && p2.y >= 0 && p1.y <= view.getHeight());
	}

	@Test
	public void scrollThenUndoAndRedoTheViewChange() throws Exception {
		Point2d c0 = center();
		double z0 = zoom();
		int step = view.getHScroll().getBlockIncrement();
		viewAction("m_ScrollRightAction");
		Point2d c1 = center();
		assertEquals(c0.x + step / z0, c1.x, 1e-6);
		assertEquals(c0.y, c1.y, 1e-6);
		viewAction("m_ScrollUpAction");
		assertTrue(center().y > c1.y);
		key(view, "PAGE_DOWN");

		viewAction("m_UndoViewChangeAction");
		assertEquals(z0, zoom(), 1e-9);
		viewAction("m_UndoViewChangeAction");
		assertEquals(c1.y, center().y, 1e-6);
		viewAction("m_UndoViewChangeAction");
		assertEquals(c0.x, center().x, 1e-6);
		viewAction("m_RedoViewChangeAction");
		assertEquals(c1.x, center().x, 1e-6);
		assertFalse(doc.isDirty());
	}

	@Test
	public void centreAtMouseWithQ() throws Exception {
		Point2d at = AppFixture.onEdt(() -> view.viewToWorld(new Point(view.getWidth() / 4, view.getHeight() / 4)));
		mouse(view, MouseEvent.MOUSE_MOVED, at, MouseEvent.NOBUTTON);
		key(view, "Q");
		assertEquals(at.x, center().x, 1e-6);
		assertEquals(at.y, center().y, 1e-6);
	}

	@Test
	public void zoomToolClickAndRectangleThenZAgain() throws Exception {
		jApp.Command before = doc.getCommand();
		key(bound(window, "Z"), "Z");
		assertSame(doc.m_ZoomCommand, doc.getCommand());

		// a click zooms in ×√2 keeping the clicked point in place
		Point2d at = new Point2d(60, 40);
		Point p = view.worldToView(at);
		double z0 = zoom();
		click(at);
		assertEquals(z0 * Math.sqrt(2), zoom(), 1e-9);
		Point2d still = view.viewToWorld(p);
		assertEquals(at.x, still.x, 1e-6);
		assertEquals(at.y, still.y, 1e-6);

		// a dragged rectangle is zoomed to
		Point2d a = new Point2d(50, 30), b = new Point2d(70, 50);
		mouse(view, MouseEvent.MOUSE_PRESSED, a, MouseEvent.BUTTON1);
		mouse(view, MouseEvent.MOUSE_DRAGGED, b, MouseEvent.NOBUTTON);
		mouse(view, MouseEvent.MOUSE_RELEASED, b, MouseEvent.BUTTON1);
		assertEquals(60, center().x, 0.5 / zoom());
		assertEquals(40, center().y, 0.5 / zoom());
		assertEquals(0.95 * Math.min(view.getWidth(), view.getHeight()) / 20, zoom(), 0.05 * zoom());

		key(bound(window, "Z"), "Z");
		assertSame(before, doc.getCommand());
	}

	@Test
	public void splitAViewFromItsRightClickMenuAndCloseIt() throws Exception {
		rightClick(view, "Split Horizontally");
		assertEquals(2, window.getViews().size());
		DraftView other = (DraftView) window.getViews().getLast();
		assertTrue(AppFixture.onEdt(() -> other.isShowing()));
		assertEquals(view.getZoom(), other.getZoom(), 1e-9);
		// each view zooms alone, and the shortcuts work in the new one
		key(other, "PAGE_DOWN");
		assertEquals(view.getZoom() * Math.sqrt(2), other.getZoom(), 1e-9);

		rightClick(other, "Close View");
		assertEquals(1, window.getViews().size());
		assertSame(view, window.getViews().getFirst());
		assertTrue(AppFixture.onEdt(() -> view.isShowing()));
	}

	private void rightClick(DraftView v, String text) throws Exception {
		AppFixture.onEdt(() -> {
			Point p = new Point(v.getWidth() / 2, v.getHeight() / 2);
			v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
			JMenuItem found = null;
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (JPopupMenu menu : all(w, JPopupMenu.class))
					if (menu.isVisible()) {
						if (found == null)
							found = item(menu, text);
						menu.setVisible(false);
					}
			assertNotNull("no right-click item " + text, found);
			found.doClick();
			return null;
		});
	}
}

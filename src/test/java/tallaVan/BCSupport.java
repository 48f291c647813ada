package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/** Shared steps of the B and C tests: a fresh drawing through File > New, menu items, answering message boxes. */
final class BCSupport {
    private BCSupport() {
    }

    /** Opens a new drawing through File > New of the active window. */
    static DraftDocument newDrawing() throws Exception {
        AppFixture.app();
        return AppFixture.onEdt(() -> {
            menuItem(AppFixture.document(), "File", "New").doClick();
            return AppFixture.document();
        });
    }

    /** Closes a drawing made by newDrawing without asking to save it. */
    static void close(DraftDocument doc) throws Exception {
        AppFixture.onEdt(() -> {
            doc.getUndoer().clear();
            return doc.tryCloseDocument();
        });
    }

    /** The item of a menu of the drawing's first window, found by their texts (the item's text starts with item). */
    static JMenuItem menuItem(DraftDocument doc, String menu, String item) {
        javax.swing.JMenuBar bar = doc.getWindows().getFirst().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            if (m == null || !menu.equals(m.getText()))
                continue;
            for (Component c : m.getMenuComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(item))
                    return (JMenuItem) c;
        }
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    /** A line on the current layer, added as one undo step. */
    static LineShape line(DraftDocument doc, double x1, double y1, double x2, double y2) throws Exception {
        return AppFixture.onEdt(() -> {
            LineShape line = new LineShape(doc.getShapeSpace().getLineStyle(doc.getLineStyle()), new Point2d(x1, y1), new Point2d(x2, y2));
            doc.insertNewShape("Line", null, line, false, false);
            return line;
        });
    }

    /** The shapes of the drawing, in order. */
    static List<DraftShape> shapes(DraftDocument doc) throws Exception {
        return AppFixture.onEdt(() -> {
            List<DraftShape> list = new ArrayList<DraftShape>();
            for (Iterator i = doc.iterator(); i.hasNext();)
                list.add((DraftShape) i.next());
            return list;
        });
    }

    /**
     * Runs code on the event thread that opens a message box, presses the box's button
     * named answer and hands back the box's message (null if no box opened).
     */
    static String answering(String answer, Runnable code) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                code.run();
            } finally {
                done.countDown();
            }
        });
        String message = null;
        while (!done.await(100, TimeUnit.MILLISECONDS) && message == null) {
            message = AppFixture.onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (!(w instanceof JDialog) || !w.isShowing())
                        continue;
                    JOptionPane pane = find(w, JOptionPane.class);
                    if (pane == null)
                        continue;
                    for (AbstractButton b : findAll(w, AbstractButton.class))
                        if (answer.equals(b.getText())) {
                            String text = String.valueOf(pane.getMessage());
                            b.doClick();
                            return text;
                        }
                }
                return null;
            });
        }
        if (!done.await(20, TimeUnit.SECONDS))
            throw new AssertionError("the action did not end");
        return message;
    }

    static <T> T find(Container c, Class<T> type) {
        List<T> all = findAll(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    static <T> List<T> findAll(Container c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                list.add(type.cast(child));
            if (child instanceof Container)
                list.addAll(findAll((Container) child, type));
        }
        return list;
    }
}

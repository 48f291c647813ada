package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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

    /** Handles one dialog that the code under test opens; false if the dialog is not the expected one. */
    interface Step {
        boolean handle(JDialog dialog) throws Exception;
    }

    /** A step pressing the button named answer of a message box; the box's message is added to messages. */
    static Step answer(String answer, List<String> messages) {
        return d -> {
            JOptionPane pane = find(d, JOptionPane.class);
            AbstractButton b = button(d, answer);
            if (pane == null || b == null)
                return false;
            messages.add(String.valueOf(pane.getMessage()));
            b.doClick();
            return true;
        };
    }

    /** A step choosing a file in a file chooser. */
    static Step chooseFile(File file) {
        return d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            if (chooser == null)
                return false;
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return true;
        };
    }

    /** A step pressing a button of a dialog whose title is title. */
    static Step press(String title, String button) {
        return d -> {
            AbstractButton b = button(d, button);
            if (!title.equals(d.getTitle()) || b == null)
                return false;
            b.doClick();
            return true;
        };
    }

    /**
     * Runs code on the event thread and handles the dialogs it opens (also after it ended),
     * one step each, in order. Fails if a step's dialog did not come.
     */
    static void withDialogs(Runnable code, Step... steps) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                code.run();
            } finally {
                done.countDown();
            }
        });
        int next = 0;
        long end = System.currentTimeMillis() + 20000;
        while ((!done.await(50, TimeUnit.MILLISECONDS) || next < steps.length) && System.currentTimeMillis() < end) {
            if (next == steps.length)
                continue;
            Step step = steps[next];
            if (AppFixture.onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && step.handle((JDialog) w))
                        return true;
                return false;
            }))
                next++;
        }
        if (done.getCount() > 0)
            throw new AssertionError("the action did not end");
        if (next < steps.length)
            throw new AssertionError("dialog " + (next + 1) + " of " + steps.length + " did not open");
    }

    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : findAll(c, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        return null;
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

package tallaVan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/** Steps of the A and B tests: menu items, and actions whose modal dialogs the test answers. */
final class ASupport {
    private ASupport() {
    }

    /** The menu item with the text, anywhere in the menus of the drawing's first window. */
    static JMenuItem item(DraftDocument doc, String text) {
        JMenuItem found = item(doc.getWindows().getFirst().getJMenuBar(), text);
        if (found == null)
            throw new AssertionError("no menu item " + text);
        return found;
    }

    private static JMenuItem item(MenuElement parent, String text) {
        for (MenuElement e : parent.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = item(e, text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Clicks a menu item on the event thread; the dialogs it opens are handled by the steps, in turn. */
    @SafeVarargs
    static void click(DraftDocument doc, String text, Predicate<Window>... steps) throws Exception {
        JMenuItem menuItem = AppFixture.onEdt(() -> item(doc, text));
        run(() -> menuItem.doClick(0), steps);
    }

    /**
     * Runs code on the event thread without waiting; each step is offered the showing dialogs
     * until it takes one (returns true). Then waits for the code to end.
     */
    @SafeVarargs
    static void run(Runnable code, Predicate<Window>... steps) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                code.run();
            } finally {
                done.countDown();
            }
        });
        for (Predicate<Window> step : steps) {
            long end = System.currentTimeMillis() + 20000;
            while (!AppFixture.onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && step.test(w))
                        return true;
                return false;
            })) {
                if (System.currentTimeMillis() > end || done.getCount() == 0)
                    throw new AssertionError("no dialog came for a step");
                Thread.sleep(50);
            }
        }
        if (!done.await(30, TimeUnit.SECONDS))
            throw new AssertionError("the action did not end");
    }

    /** A step that presses the button with the text. */
    static Predicate<Window> press(String text) {
        return w -> {
            for (AbstractButton b : findAll(w, AbstractButton.class))
                if (text.equals(b.getText()) && b.isShowing()) {
                    b.doClick(0);
                    return true;
                }
            return false;
        };
    }

    /** A step that chooses the file in a file chooser. */
    static Predicate<Window> choose(File file) {
        return w -> {
            JFileChooser chooser = first(w, JFileChooser.class);
            if (chooser == null)
                return false;
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return true;
        };
    }

    static <T> T first(Container c, Class<T> type) {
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

package tallaVan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import tallaVan.e2.DraftShape;

/**
 * Starts TallaVan once per test JVM the way its main does (-noconsole), with user.home set
 * by the pom to target/test-home, and runs test code on the event thread. Also the steps the
 * tests share: fresh drawings through File > New, menu items, components, a JVM of its own.
 */
public final class AppFixture {
    /**
     * Guarded by the synchronized app(), so the application starts only once per JVM.
     */
    private static TallaVanApplication m_App;

    private AppFixture() {
    }

    /** The running application; starts it on first use. */
    public static synchronized TallaVanApplication app() throws Exception {
        if (m_App == null) {
            // -noconsole keeps System.err from being sent to the console window.
            TallaVanApplication.main(new String[] {"-noconsole"});
            m_App = TallaVanApplication.getApplication();
            if (m_App == null || m_App.getActiveDocument() == null)
                throw new IllegalStateException("TallaVan did not open its first drawing");
            // The empty task returns only after the events queued during start have run.
            EventQueue.invokeAndWait(() -> { });
        }
        return m_App;
    }

    /** The active drawing of the running application. */
    public static DraftDocument document() throws Exception {
        return (DraftDocument) app().getActiveDocument();
    }

    /** Runs code on the event thread, waits for it and hands back its result or its exception. */
    public static <T> T onEdt(Callable<T> code) throws Exception {
        // AtomicReference carries the result out of the Runnable, which can only capture
        // effectively final locals.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception e) {
                // Only Exception is caught here; an AssertionError escapes through invokeAndWait
                // wrapped in InvocationTargetException.
                failure.set(e);
            }
        });
        // The exception is rethrown on the calling thread so the test sees the original one.
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    /** Opens a fresh drawing through File > New and waits until its view shows and keeps its size. */
    public static DraftDocument newDrawing() throws Exception {
        DraftDocument first = document();
        DraftDocument doc = onEdt(() -> {
            // document() is read right after the click, when New has made the fresh drawing the
            // active one.
            menuItem(first, "File", "New").doClick();
            return document();
        });
        Component view = doc.getWindows().getFirst().getViews().getFirst();
        Dimension last = null;
        // Polls for up to 50 × 100 ms = 5 s, stopping once two polls in a row see the same size;
        // after that it returns anyway.
        for (int i = 0; i < 50; i++) {
            Dimension size = onEdt(() -> view.isShowing() ? view.getSize() : null);
            if (size != null && size.equals(last))
                break;
            last = size;
            Thread.sleep(100);
        }
        return doc;
    }

    /** Closes a drawing made by newDrawing without asking to save it. */
    public static void close(DraftDocument doc) throws Exception {
        onEdt(() -> {
            // The dirty mark is cleared first so tryCloseDocument does not ask to save.
            doc.markNotDirty();
            return doc.tryCloseDocument();
        });
    }

    /** The shapes of the drawing (active group), in order. */
    public static List<DraftShape> shapes(DraftDocument doc) throws Exception {
        return onEdt(() -> {
            List<DraftShape> list = new ArrayList<DraftShape>();
            for (Iterator i = doc.iterator(); i.hasNext();)
                list.add((DraftShape) i.next());
            return list;
        });
    }

    /** The item of a menu of the drawing's first window, found by their texts (the item's text starts with item). */
    public static JMenuItem menuItem(DraftDocument doc, String menu, String item) {
        JMenuBar bar = doc.getWindows().getFirst().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            if (m != null && menu.equals(m.getText()))
                for (Component c : m.getMenuComponents())
                    if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(item))
                        return (JMenuItem) c;
        }
        // An AssertionError makes a missing item a test failure rather than an error.
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    /** The menu item with the text, anywhere in the menus of the drawing's first window. */
    public static JMenuItem item(DraftDocument doc, String text) {
        JMenuItem found = item(doc.getWindows().getFirst().getJMenuBar(), text);
        if (found == null)
            throw new AssertionError("no menu item " + text);
        return found;
    }

    /** The menu item (not a menu) with the text anywhere under parent (a menu bar, a popup menu), or null. */
    public static JMenuItem item(MenuElement parent, String text) {
        for (MenuElement e : parent.getSubElements()) {
            // Menus are skipped as matches so a submenu with the same text is not returned; they
            // are still searched, depth first.
            if (e instanceof JMenuItem && !(e instanceof JMenu) && text.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = item(e, text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Waits for the showing dialog titled title (a modal one opened by code run later on the event thread). */
    public static JDialog dialog(String title) throws Exception {
        // Polls for up to 100 × 100 ms = 10 s.
        for (int i = 0; i < 100; i++) {
            // The lookup runs on the event thread, but the sleep runs outside it, leaving that
            // thread free to open the dialog.
            JDialog d = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                        return (JDialog) w;
                return null;
            });
            if (d != null)
                return d;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The first component of the type in c (c included), or null. */
    public static <T> T first(Component c, Class<T> type) {
        List<T> all = findAll(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The components of the type in c (c included), in order. */
    public static <T> List<T> findAll(Component c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        if (type.isInstance(c))
            list.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                list.addAll(findAll(child, type));
        return list;
    }

    /** A JVM of its own on the test class path; args are its options, main class and arguments. */
    public static ProcessBuilder java(String... args) {
        // The same java binary and class path make the child JVM run the same classes as the
        // tests.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command);
    }
}

/*
 * Drives the running application through its fixture: many Swing steps run on the event thread
 * through AppFixture.onEdt, and menu items are clicked through DialogSteps, which answers the
 * dialogs they open. Tests that change shared state, a setting, a drawing or the set of open
 * documents, put it back in a finally block so later tests start from the same program state.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jApp.DocumentWindow;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.FillPatternsDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import org.junit.Test;

/** The start, the application folder, About, Preferences, Quit, the Window menu, native file dialogs. */
public class AShellTest {
    @Test
    public void startOpensTheDrawingWindowWithMenusTabsAndPanels() throws Exception {
        DraftDocument doc = AppFixture.document();
        DocumentWindow w = doc.getWindows().getFirst();
        // The menu bar is read on the event thread and its titles returned as a list in bar order.
        List<String> menus = AppFixture.onEdt(() -> {
            List<String> names = new ArrayList<String>();
            JMenuBar bar = w.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++)
                names.add(bar.getMenu(i).getText());
            return names;
        });
        assertEquals(List.of("File", "Edit", "Settings", "Tools", "Window", "Help"), menus);
        JTabbedPane tabs = AppFixture.first(w, JTabbedPane.class);
        // The three tab titles are joined with spaces so one comparison checks both the names and
        // their order.
        assertEquals("Layers Properties Tools", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2));
        List<String> labels = new ArrayList<String>();
        // Only labels that are showing count, so the X, Y, Length, Angle and Radius fields must be
        // on screen, not just built.
        for (JLabel l : AppFixture.findAll(w, JLabel.class))
            if (l.isShowing())
                labels.add(l.getText());
        assertTrue(labels.toString(), labels.containsAll(List.of("X", "Y", "Length", "Angle", "Radius")));
        assertTrue(((DraftView) w.getViews().getFirst()).getPanel().isShowing());
    }

    @Test
    public void firstRunInstallsTemplatesAndPatterns() throws Exception {
        // The application folder is .tallaVan in the user's home; the first run must leave the
        // five ISO templates, .performancetest and the pattern file non-empty, and the pattern
        // list loaded.
        String dir = AppFixture.app().getApplicationDirName();
        assertEquals(new File(System.getProperty("user.home"), ".tallaVan").getPath(), dir);
        for (String t : new String[] {"ISO-A4", "ISO-A3", "ISO-A2", "ISO-A1", "ISO-A0", ".performancetest"})
            assertTrue(t, new File(dir, "templates/" + t + ".jdwg").length() > 0);
        assertTrue(new File(dir, "tallaVan.patterns").length() > 0);
        assertTrue(FillPatternsDialog.getFillPatterns().getSize() > 0);
    }

    @Test
    public void aboutShowsItsPagesWithThePlaceholdersFilled() throws Exception {
        DraftDocument doc = AppFixture.document();
        AppFixture.onEdt(() -> {
            // doClick(0) presses the About item with no press delay; the About frame is then found
            // as the one showing among all frames.
            AppFixture.item(doc, "About TallaVan...").doClick(0);
            return null;
        });
        AboutScreen about = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof AboutScreen && f.isShowing())
                about = (AboutScreen) f;
        JTabbedPane pages = AppFixture.first(about, JTabbedPane.class);
        assertEquals(3, pages.getTabCount());
        assertEquals("About License Sys Info", pages.getTitleAt(0) + " " + pages.getTitleAt(1) + " " + pages.getTitleAt(2));
        String text = "";
        for (JLabel l : AppFixture.findAll((Container) pages.getComponentAt(0), JLabel.class))
            text += l.getText();
        assertTrue(text.contains("Evaluation Copy"));
        assertFalse(text.contains("<version>") || text.contains("<expires>"));
        List<JEditorPane> panes = AppFixture.findAll(pages, JEditorPane.class);
        // The second editor pane holds the system info, which must carry the running Java version
        // and no leftover java.version placeholder, raw or escaped.
        String info = panes.get(1).getText();
        assertTrue(info.contains(System.getProperty("java.version")));
        assertFalse(info.contains("&lt;java.") || info.contains("<java.version>"));
        AppFixture.onEdt(() -> {
            // The About window is hidden again so later scans for showing frames do not find it.
            AppFixture.first(pages, JEditorPane.class).getTopLevelAncestor().setVisible(false);
            return null;
        });
    }

    @Test
    public void preferencesOkAppliesTheSettingCancelRestoresIt() throws Exception {
        DraftDocument doc = AppFixture.document();
        // The mapped color for black is taken before any change so the last assert can check that
        // resetting restores it.
        Color black = ColoredImage.colorTransform(Color.black);
        // Toggling Invert colors and pressing Cancel must leave the setting off; the same steps
        // with OK must turn it on and change how black is mapped.
        DialogSteps.click(doc, "Preferences...", DialogSteps.press("Invert colors"), DialogSteps.press("Cancel"));
        assertFalse(ConfigParameters.m_InvertColors.booleanValue());
        DialogSteps.click(doc, "Preferences...", DialogSteps.press("Invert colors"), DialogSteps.press("OK"));
        try {
            assertTrue(ConfigParameters.m_InvertColors.booleanValue());
            assertNotSame(black, ColoredImage.colorTransform(Color.black));
            assertFalse(black.equals(ColoredImage.colorTransform(Color.black)));
        } finally {
            // The setting is reset and reconfigureAll run on the event thread, so black maps as
            // before even if an assert above failed.
            AppFixture.onEdt(() -> {
                ConfigParameters.m_InvertColors.setValue(false);
                AppFixture.app().reconfigureAll();
                return null;
            });
        }
        assertEquals(black, ColoredImage.colorTransform(Color.black));
    }

    @Test
    public void exitAsksToSaveAChangedDrawingAndCancelKeepsTheProgram() throws Exception {
        // Exit closes the drawings in turn: the first one, changed, asks first
        DraftDocument doc = (DraftDocument) AppFixture.app().getDocuments().get(0);
        // Drawing a line marks the document changed, so Exit asks to save it; Cancel must leave
        // the open documents and the window as they were.
        DialogSteps.line(doc, 0, 0, 50, 50);
        // A copy, so the comparison is against the documents open before Exit rather than the
        // application's current list.
        List<jApp.Document> open = new ArrayList<jApp.Document>(AppFixture.app().getDocuments());
        try {
            DialogSteps.click(doc, "Exit", DialogSteps.press("Cancel"));
            assertEquals(open, AppFixture.app().getDocuments());
            assertTrue(doc.getWindows().getFirst().isShowing());
        } finally {
            AppFixture.onEdt(() -> {
                // Undo removes the line and markNotDirty clears the changed mark, leaving the
                // drawing empty as the final assert requires.
                doc.getUndoAction().actionPerformed(null);
                doc.markNotDirty();
                return null;
            });
        }
        assertTrue(AppFixture.shapes(doc).isEmpty());
    }

    @Test
    public void windowMenuListsEveryWindowAndMarksUnsavedOnes() throws Exception {
        DraftDocument first = AppFixture.document();
        DraftDocument doc = AppFixture.newDrawing();
        try {
            DialogSteps.line(doc, 0, 0, 50, 50);
            List<String> items = windowItems(doc);
            assertEquals(AppFixture.app().getDocuments().size(), items.size());
            // The new drawing's item reads *Untitled+: the star marks its unsaved change and the
            // plus, added by windowItems, marks the checked item.
            assertTrue(items.toString(), items.contains("*Untitled+"));
        } finally {
            AppFixture.close(doc);
        }
        // After the new drawing is closed, the first drawing's menu must list one item per
        // remaining document.
        assertEquals(AppFixture.app().getDocuments().size(), windowItems(first).size());
    }

    /** The window items of the drawing's Window menu, "+" after the checked one. */
    private static List<String> windowItems(DraftDocument doc) throws Exception {
        return AppFixture.onEdt(() -> {
            List<String> texts = new ArrayList<String>();
            // Index 4 is the Window menu in the bar order the first test checks; only its
            // check-box items are counted as windows.
            JMenu menu = doc.getWindows().getFirst().getJMenuBar().getMenu(4);
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i) instanceof JCheckBoxMenuItem)
                    texts.add(menu.getItem(i).getText() + (menu.getItem(i).isSelected() ? "+" : ""));
            return texts;
        });
    }

    @Test
    public void nativeFileDialogsOpenThroughTheAwtFileDialog() throws Exception {
        DraftDocument doc = AppFixture.document();
        TallaVanApplication app = AppFixture.app();
        JFileChooser swing = app.getFileChooser();
        // With native dialogs on, getFileChooser must return a JFileChooser subclass; once the
        // setting is off again it must give back the same Swing chooser as before.
        ConfigParameters.m_UseNativeFileDialogs.setValue(true);
        try {
            JFileChooser chooser = app.getFileChooser();
            assertFalse(chooser.getClass() == JFileChooser.class);
            File template = new File(app.getApplicationDirName(), "templates/ISO-A3.jdwg");
            int before = app.getDocuments().size();
            // the open dialog is an AWT FileDialog: the file is picked in it
            DialogSteps.click(doc, "Open...", w -> {
                // The step handler returns false for windows that are not the AWT FileDialog; for
                // that dialog it sets folder and file and hides it, and the template then opens as
                // a new document.
                if (!(w instanceof FileDialog))
                    return false;
                ((FileDialog) w).setDirectory(template.getParent());
                ((FileDialog) w).setFile(template.getName());
                w.setVisible(false);
                return true;
            });
            assertEquals(before + 1, app.getDocuments().size());
            DraftDocument opened = AppFixture.document();
            // Canonical files are compared so differing path spellings of the same template still
            // match.
            assertEquals(template.getCanonicalFile(), opened.getFile().getCanonicalFile());
            AppFixture.close(opened);
        } finally {
            ConfigParameters.m_UseNativeFileDialogs.setValue(false);
        }
        assertSame(swing, app.getFileChooser());
    }

    @Test
    public void consoleShowsTheOutputAndF12ShowsAndHidesIt() throws Exception {
        DraftView view = (DraftView) AppFixture.document().getWindows().getFirst().getViews().getFirst();
        // without -noconsole main sends System.err through this stream
        JFrame console = AppFixture.onEdt(() -> {
            // Text printed through createErrStream must appear in the frame titled Java Console,
            // found by scanning all frames, while that frame stays hidden.
            java.io.PrintStream err = JavaConsole.createErrStream(System.err);
            err.print("to the console");
            err.flush();
            for (Frame f : Frame.getFrames())
                if ("Java Console".equals(f.getTitle()))
                    return (JFrame) f;
            return null;
        });
        assertTrue(AppFixture.first(console, JTextPane.class).getText().contains("to the console"));
        assertFalse(console.isVisible());
        // Two F12 presses on the view: the first must show the console and the second hide it,
        // leaving it as it was.
        for (boolean shown : new boolean[] {true, false}) {
            AppFixture.onEdt(() -> {
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED));
                return null;
            });
            assertEquals(shown, console.isVisible());
        }
    }
}

/*
 * Drives the Edit menu of a fresh drawing in each test, opened before the test and closed after
 * it, and checks the shapes and the selection that each command leaves. Menu items are clicked on
 * the event thread; count reads the root group's shapes while AppFixture.shapes reads the active
 * group, and the Undo and Redo checks look at both.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Undo/Redo, Cut/Copy/Paste, Delete, Select All, all from the Edit menu. */
public class CEditTest {
    /**
     * Replaced by open before each test and closed by close after it, so no test sees another
     * test's shapes.
     */
    private DraftDocument doc;

    @Before
    public void open() throws Exception {
        doc = AppFixture.newDrawing();
    }

    @After
    public void close() throws Exception {
        AppFixture.close(doc);
    }

    private void edit(String item) throws Exception {
        AppFixture.onEdt(() -> {
            AppFixture.menuItem(doc, "Edit", item).doClick();
            return null;
        });
    }

    private int count() throws Exception {
        return AppFixture.onEdt(() -> doc.getShapeSpace().getRootGroup().getShapes().size());
    }

    @Test
    public void undoAndRedoADelete() throws Exception {
        LineShape a = DialogSteps.line(doc, 10, 10, 50, 10);
        DialogSteps.line(doc, 10, 30, 50, 30);
        // The change event is fired after the shape is added, so the selection's listeners learn
        // of it as they would after a click.
        AppFixture.onEdt(() -> {
            doc.getSelection().add(a);
            doc.getSelection().fireSelectionChangedEvent();
            return null;
        });
        edit("Delete");
        assertEquals(1, AppFixture.shapes(doc).size());
        edit("Undo");
        assertTrue(AppFixture.shapes(doc).contains(a));
        // Undo must bring back the very object that was deleted, not a copy, and leave two shapes
        // in the root group.
        assertEquals(2, count());
        edit("Redo");
        assertFalse(AppFixture.shapes(doc).contains(a));
        assertEquals(1, count());
    }

    @Test
    public void copyPasteAndCut() throws Exception {
        DialogSteps.line(doc, 10, 10, 50, 10);
        edit("Select All");
        edit("Copy");
        edit("Paste");
        assertEquals(2, AppFixture.shapes(doc).size());
        // the pasted copy is selected; cutting takes it out again
        assertEquals(1, doc.getSelection().size());
        assertFalse(doc.getSelection().contains(AppFixture.shapes(doc).get(0)));
        edit("Cut");
        assertEquals(1, AppFixture.shapes(doc).size());
        // Cut put the copy on the clipboard, so Paste brings a second shape back.
        edit("Paste");
        assertEquals(2, AppFixture.shapes(doc).size());
    }

    @Test
    public void deleteWarnsAboutShapesOnALockedLayerAndKeepsThem() throws Exception {
        LineShape a = DialogSteps.line(doc, 10, 10, 50, 10);
        AppFixture.onEdt(() -> {
            doc.getSelection().add(a);
            doc.getSelection().fireSelectionChangedEvent();
            doc.getCurrentLayer().setLocked(true);
            return null;
        });
        // One answer per message box: the warning from Delete, then the select tool's warning that
        // the locked shapes cannot be moved; the shape itself stays.
        List<String> messages = new ArrayList<String>();
        // the select tool, started again, warns once more that they cannot be moved
        DialogSteps.withDialogs(() -> AppFixture.menuItem(doc, "Edit", "Delete").doClick(),
            DialogSteps.answer("OK", messages), DialogSteps.answer("OK", messages));
        assertTrue(messages.get(0), messages.get(0).startsWith("Selection contains shapes that cannot be deleted"));
        assertTrue(messages.get(0), messages.get(0).contains("locked"));
        assertEquals(1, AppFixture.shapes(doc).size());
    }

    @Test
    public void selectAllSelectsEveryShapeOfEveryLayer() throws Exception {
        DialogSteps.line(doc, 10, 10, 50, 10);
        AppFixture.onEdt(() -> {
            // The new layer becomes current, so the second line lands on it and Select All must
            // reach shapes on both layers.
            doc.setCurrentLayer(new Layer("Second", doc.getShapeSpace()));
            return null;
        });
        DialogSteps.line(doc, 10, 30, 50, 30);
        edit("Select All");
        // The two are compared as lists, so the selection must also keep drawing order.
        assertEquals(AppFixture.shapes(doc), new ArrayList<Object>(doc.getSelection().getSelected()));
    }
}

package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jApp.DocumentWindow;
import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.Segment;
import tallaVan.e2.SegmentType;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenu;

import org.junit.Test;

/** Files: New, Open, old serialised drawings, Save / Save As / Save a Copy, Revert, Close, window states. */
public class BFilesTest {
    private static File file(String name) throws Exception {
        File dir = new File(System.getProperty("user.home"), "bfiles");
        dir.mkdirs();
        File f = new File(dir, name);
        f.delete();
        return f;
    }

    private static List<String> names(Iterable<?> items) {
        List<String> list = new ArrayList<String>();
        for (Object x : items)
            list.add(x instanceof Grid ? ((Grid) x).m_Name : x instanceof CoordinateSystem ? ((CoordinateSystem) x).getName() : x.toString());
        return list;
    }

    private static List<String> kinds(DraftDocument doc) throws Exception {
        List<String> list = new ArrayList<String>();
        for (DraftShape s : AppFixture.shapes(doc))
            list.add(s.getClass().getSimpleName() + "@" + s.getLayer());
        return list;
    }

    /** The drawing as DraftDocumentWriter writes it. */
    private static String json(DraftDocument doc) throws Exception {
        return AppFixture.onEdt(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DraftDocumentWriter(out).write(doc);
            return out.toString("UTF-8");
        });
    }

    private static DraftDocument open(File f) throws Exception {
        DialogSteps.click(AppFixture.document(), "Open...", DialogSteps.chooseFile(f));
        DraftDocument doc = AppFixture.document();
        assertEquals(f.getCanonicalFile(), doc.getFile().getCanonicalFile());
        return doc;
    }

    @Test
    public void newOpensAnEmptyDrawingAndEachTemplate() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        assertTrue(AppFixture.shapes(doc).isEmpty());
        assertFalse(doc.isDirty());
        assertEquals(List.of("LAYER-1"), names(doc.getShapeSpace().getLayers()));
        assertEquals(List.of("NONE", "Red Grid"), names((List<?>) doc.getGridsVariable().getValue()));
        assertEquals(List.of("Paper CS (mm)", "Paper CS (inch)"), names((List<?>) doc.getCoordinateSystemsVariable().getValue()));
        assertEquals(10, doc.getShapeSpace().getLineStyles().size());
        File f = file("new.jdwg");
        AppFixture.onEdt(() -> { doc.saveToFile(f); return null; });
        assertTrue(f.exists());
        AppFixture.close(doc);
        double width = 0;
        for (String t : new String[] {"ISO-A4", "ISO-A3", "ISO-A2", "ISO-A1", "ISO-A0"}) {
            DialogSteps.click(AppFixture.document(), t);
            DraftDocument d = AppFixture.document();
            assertNull(t, d.getFile());
            assertFalse(t, d.isDirty());
            assertEquals(t, doc.getSelectedFillPattern(), d.getSelectedFillPattern());
            double w = d.getPrintRectangle().asRectangle2D().getWidth();
            assertTrue(t + " " + w, w > width);
            width = w;
            AppFixture.close(d);
        }
    }

    @Test
    public void saveAsSaveACopyAndSaveKeepEveryPartOfTheDrawing() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        AppFixture.onEdt(() -> {
            LineStyle ls = doc.getShapeSpace().getLineStyle(doc.getLineStyle());
            LineStyle mine = doc.getShapeSpace().getLineStyle(new LineStyle("Test Style", 2.5, new double[] {4, 2}, Color.blue));
            Layer second = new Layer("Second", doc.getShapeSpace());
            second.setLocked(true);
            ((List) doc.getGridsVariable().getValue()).add(new Grid("Test Grid", 0, new Point2d(1, 2), 0.5, 7, 3, Color.magenta));
            CoordinateSystem ucs = new CoordinateSystem();
            ucs.setName("Test CS");
            ucs.setOrigin(new Point2d(10, 20));
            ucs.setRotation(0.25);
            ((List) doc.getCoordinateSystemsVariable().getValue()).add(ucs);
            TextPrimitive text = new TextPrimitive(new Point2d(30, 30));
            text.insertString("Round trip", "SansSerif", 12);
            GeneralPath path = new GeneralPath(new Rectangle2D.Double(0, 0, 40, 20));
            ShapeGroup group = new ShapeGroup(new Point2d(5, 5));
            group.quickAdd(new LineShape(ls, new Point2d(0, 0), new Point2d(5, 5)), false);
            DraftShape[] shapes = {new LineShape(ls, new Point2d(0, 0), new Point2d(100, 50)),
                new ArcShape(ls, new Point2d(50, 50), 0.1, 1.2, 30, null, null), new CircleShape(mine, new Point2d(70, 20), 15),
                new EllipseShape(ls, new Point2d(10, 80), new Point2d(30, 80), new Point2d(10, 90)),
                new EllipseArcShape(ls, new Point2d(80, 80), new Point2d(95, 80), new Point2d(80, 88), 0.2, 2.0),
                new Spline(ls, new Segment[] {new Segment(0, 0, SegmentType.SPLINE_SEGMENT), new Segment(20, 30, SegmentType.SPLINE_SEGMENT),
                    new Segment(40, 0, SegmentType.SPLINE_SEGMENT)}, false, null, null),
                text, new HatchedArea(doc.getSelectedFillPattern(), path), new ReferenceMark(new Point2d(3, 4), false), group};
            for (DraftShape s : shapes)
                doc.insertNewShape("Shape", s == shapes[2] ? second : null, s, false, false);
            return null;
        });
        List<String> kinds = kinds(doc);
        assertEquals(10, kinds.size());

        File f = file("roundtrip.jdwg");
        DialogSteps.click(doc, "Save As...", DialogSteps.chooseFile(f));
        assertEquals(f, doc.getFile());
        assertFalse(doc.isDirty());
        String before = json(doc);
        File copy = file("copy.jdwg");
        DialogSteps.line(doc, 1, 1, 2, 2);
        DialogSteps.click(doc, "Save a Copy...", DialogSteps.chooseFile(copy));
        assertEquals(f, doc.getFile());
        assertTrue(doc.isDirty());
        AppFixture.close(doc);

        DraftDocument reopened = open(f);
        assertEquals(kinds, kinds(reopened));
        assertEquals(List.of("LAYER-1", "Second"), names(reopened.getShapeSpace().getLayers()));
        assertTrue(reopened.getShapeSpace().getLayer("Second").isLocked());
        assertEquals("Test Style", ((PrimitiveShape) AppFixture.shapes(reopened).get(2)).getLineStyle().getName());
        assertEquals(List.of("NONE", "Red Grid", "Test Grid"), names((List<?>) reopened.getGridsVariable().getValue()));
        assertEquals(List.of("Paper CS (mm)", "Paper CS (inch)", "Test CS"), names((List<?>) reopened.getCoordinateSystemsVariable().getValue()));
        assertEquals(before, json(reopened));
        // Save (Ctrl+S) writes the change into the same file
        DialogSteps.line(reopened, 5, 5, 6, 6);
        DialogSteps.click(reopened, "Save");
        assertFalse(reopened.isDirty());
        AppFixture.close(reopened);
        DraftDocument saved = open(f);
        assertEquals(11, AppFixture.shapes(saved).size());
        AppFixture.close(saved);
        DraftDocument copied = open(copy);
        assertEquals(11, AppFixture.shapes(copied).size());
        AppFixture.close(copied);
    }

    @Test
    public void saveAsUnderAllFilesAddsTheExtensionAndOpenRecentListsTheFile() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        JMenu recent = (JMenu) AppFixture.menuItem(doc, "File", "Open Recent");
        File f = file("allfiles.jdwg");
        DialogSteps.click(doc, "Save As...", d -> {
            JFileChooser chooser = AppFixture.first(d, JFileChooser.class);
            if (chooser == null)
                return false;
            chooser.setFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setSelectedFile(new File(f.getParentFile(), "allfiles"));
            chooser.approveSelection();
            return true;
        });
        assertEquals(f, doc.getFile());
        assertTrue(f.exists());
        // opening the File menu brings Open Recent up to date
        AppFixture.onEdt(() -> {
            doc.getWindows().getFirst().getJMenuBar().getMenu(0).setSelected(true);
            return null;
        });
        assertTrue(recent.isEnabled());
        assertEquals(f.getAbsolutePath(), recent.getItem(0).getText());
        AppFixture.close(doc);
    }

    @Test
    public void aDamagedFileIsReportedAndOpensNoDrawing() throws Exception {
        File f = file("damaged.jdwg");
        Files.writeString(f.toPath(), "{ \"grids\" : [ { \"type\" : ");
        List<jApp.Document> open = new ArrayList<jApp.Document>(AppFixture.app().getDocuments());
        DialogSteps.click(AppFixture.document(), "Open...", DialogSteps.chooseFile(f), DialogSteps.press("OK"));
        assertEquals(open, AppFixture.app().getDocuments());
        // the file is not left locked: it opens once mended
        Files.copy(new File(AppFixture.app().getApplicationDirName(), "templates/ISO-A4.jdwg").toPath(), f.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        AppFixture.close(open(f));
        // a saved value of a class from outside the program is not read: the file is refused in the same way
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new junit.framework.AssertionFailedError("not the program's"));
        }
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replaceFirst("(?s)(\"XAPP_PRINT_REQUEST_ATTRIBUTES\".*?\"value\" *: *)\"[^\"]*\"",
                "$1\"" + java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()) + "\""));
        DialogSteps.click(AppFixture.document(), "Open...", DialogSteps.chooseFile(f), DialogSteps.press("OK"));
        assertEquals(open, AppFixture.app().getDocuments());
    }

    @Test
    public void aFileOpenInADrawingIsNotOpenedTwice() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        File f = file("busy.jdwg");
        DialogSteps.click(doc, "Save As...", DialogSteps.chooseFile(f));
        List<jApp.Document> open = new ArrayList<jApp.Document>(AppFixture.app().getDocuments());
        List<String> messages = new ArrayList<String>();
        DialogSteps.withDialogs(() -> AppFixture.item(doc, "Open...").doClick(0), DialogSteps.chooseFile(f), DialogSteps.answer("OK", messages));
        assertEquals(open, AppFixture.app().getDocuments());
        assertEquals(List.of("The file is in use:\n" + f.getAbsolutePath()), messages);
        AppFixture.close(doc);
    }

    @Test
    public void revertGoesBackToTheSavedDrawing() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        DialogSteps.line(doc, 0, 0, 10, 10);
        File f = file("revert.jdwg");
        DialogSteps.click(doc, "Save As...", DialogSteps.chooseFile(f));
        DialogSteps.line(doc, 0, 0, 20, 20);
        assertEquals(2, AppFixture.shapes(doc).size());
        DialogSteps.click(doc, "Revert...", DialogSteps.press("Yes"));
        assertFalse(AppFixture.app().getDocuments().contains(doc));
        DraftDocument reverted = AppFixture.document();
        assertEquals(f, reverted.getFile());
        assertEquals(1, AppFixture.shapes(reverted).size());
        AppFixture.close(reverted);
    }

    @Test
    public void closeAsksToSaveAChangedDrawing() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        DialogSteps.line(doc, 0, 0, 10, 10);
        DialogSteps.click(doc, "Close", DialogSteps.press("Cancel"));
        assertTrue(AppFixture.app().getDocuments().contains(doc));
        assertTrue(doc.getWindows().getFirst().isShowing());
        DialogSteps.click(doc, "Close", DialogSteps.press("No"));
        assertFalse(AppFixture.app().getDocuments().contains(doc));
        assertTrue(doc.getWindows().isEmpty());
    }

    @Test
    public void windowsAndViewsReopenAsSaved() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        DocumentWindow w = doc.getWindows().getFirst();
        Rectangle bounds = new Rectangle(60, 50, 900, 640);
        AppFixture.onEdt(() -> {
            w.setBounds(bounds);
            w.validate();
            ((DraftView) w.getViews().getFirst()).setView(new Point2d(120, 80), 2.5, 0);
            ((DraftView) w.getViews().getFirst()).split(true, 250);
            return null;
        });
        File f = file("views.jdwg");
        DialogSteps.click(doc, "Save As...", DialogSteps.chooseFile(f));
        AppFixture.close(doc);
        DraftDocument reopened = open(f);
        DocumentWindow w2 = reopened.getWindows().getFirst();
        assertEquals(bounds, w2.getBounds());
        DraftView view = (DraftView) w2.getViews().getFirst();
        assertEquals(2.5, view.getZoom(), 1e-9);
        assertEquals(120, view.getCenter().x, 1e-6);
        assertEquals(80, view.getCenter().y, 1e-6);
        // the split comes back with its divider where it was, also when saved again
        assertEquals(2, w2.getViews().size());
        assertEquals(250, width(view, 250));
        File g = file("views2.jdwg");
        DialogSteps.click(reopened, "Save As...", DialogSteps.chooseFile(g));
        AppFixture.close(reopened);
        DraftDocument again = open(g);
        assertEquals(250, width((DraftView) again.getWindows().getFirst().getViews().getFirst(), 250));
        AppFixture.close(again);
        AppFixture.close(open(f));  // saving as g let go of f
    }

    /** The width of the view's panel, once it is want (a restored divider is set once the window is laid out) or after 2 s. */
    private static int width(DraftView view, int want) throws Exception {
        for (int i = 0; i < 20 && view.getPanel().getWidth() != want; i++)
            Thread.sleep(100);
        return view.getPanel().getWidth();
    }

    /** Stands for tallaVan.elements.ShapeSpace in a written stream (same name length), writing what its readObject reads. */
    static class OldSpace implements Serializable {
        static final long serialVersionUID = 2L;
        private tallaVan.elements.ShapeGroup m_RootGroup;
        private tallaVan.elements.ShapeGroup m_ActiveGroup;
        private transient LinkedList<Object> m_LineStyles = new LinkedList<Object>();
        private transient LinkedList<Object> m_Layers = new LinkedList<Object>();

        private void writeObject(ObjectOutputStream out) throws java.io.IOException {
            out.defaultWriteObject();
            out.writeObject(m_LineStyles);
            out.writeObject(m_Layers);
            out.writeObject(null);
        }
    }

    private static <T> T set(T x, String field, Object value) throws Exception {
        for (Class<?> c = x.getClass(); c != null; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getName().equals(field)) {
                    f.setAccessible(true);
                    f.set(x, value);
                    return x;
                }
        throw new NoSuchFieldException(field);
    }

    /** Links a shape at the end of an old shape list (its own add is gone with the old editing code). */
    private static void append(tallaVan.elements.ShapeList list, Object shape) throws Exception {
        java.lang.reflect.Field f = list.getClass().getDeclaredField("m_Last");
        f.setAccessible(true);
        tallaVan.elements.ShapeList.ListNode last = (tallaVan.elements.ShapeList.ListNode) f.get(list);
        tallaVan.elements.ShapeList.ListNode node = set(list.new ListNode(), "m_Value", shape);
        node.m_Prev = last.m_Prev;
        node.m_Next = last;
        last.m_Prev.m_Next = node;
        last.m_Prev = node;
    }

    @Test
    public void anOldJavaSerialisedDrawingOpensConverted() throws Exception {
        tallaVan.elements.LineStyle ls = set(set(set(new tallaVan.elements.LineStyle(), "m_Name", "Object Line"), "m_Width", 2.0), "m_Color", Color.black);
        tallaVan.elements.Layer walls = set(new tallaVan.elements.Layer(), "m_Name", "Walls");
        tallaVan.elements.LineShape line = set(set(set(new tallaVan.elements.LineShape(), "m_Points",
                new Point2d[] {new Point2d(0, 0), new Point2d(100, 40)}), "m_LineStyle", ls), "m_Layer", walls);
        tallaVan.elements.CircleShape circle = set(set(set(set(new tallaVan.elements.CircleShape(), "m_Center", new Point2d(50, 50)),
                "m_Radius", 20.0), "m_LineStyle", ls), "m_Layer", walls);
        tallaVan.elements.ShapeGroup root = new tallaVan.elements.ShapeGroup();
        root.m_ReferencePoints = new Point2d[0];
        append(root.m_Shapes, line);
        append(root.m_Shapes, circle);
        OldSpace space = new OldSpace();
        space.m_RootGroup = root;
        space.m_ActiveGroup = root;
        space.m_LineStyles.add(ls);
        space.m_Layers.add(walls);
        tallaVan.elements.Grid grid = new tallaVan.elements.Grid();
        grid.m_Name = "Old Grid";
        tallaVan.elements.CoordinateSystem ucs = set(new tallaVan.elements.CoordinateSystem(), "m_Name", "Old CS");
        HashMap<String, Object> variables = new HashMap<String, Object>();
        variables.put("SNAP_GRIDS", new LinkedList<Object>(List.of(grid)));
        variables.put("SNAP_TO_GRID", grid);
        variables.put("USER_COORDINATE_SYSTEMS", new LinkedList<Object>(List.of(ucs)));
        variables.put("SELECTED_UCS", ucs);
        variables.put("CURRENT_LAYERNAME", "Walls");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(variables);     // Variable.writeVariables
        out.writeObject(space);         // the drawing
        for (int i = 0; i < 6; i++)     // the page format
            out.writeDouble(i == 0 ? 595 : i == 1 ? 842 : 10);
        out.writeInt(1);
        out.close();
        // old drawings name jApp's value types xApp.*
        String stream = new String(bytes.toByteArray(), "ISO-8859-1").replace("tallaVan.BFilesTest$OldSpace", "tallaVan.elements.ShapeSpace")
                .replace("jApp.Point2d", "xApp.Point2d");
        File f = file("old.jdwg");
        Files.write(f.toPath(), stream.getBytes("ISO-8859-1"));

        DraftDocument doc = open(f);
        assertEquals(List.of("LineShape@Walls", "CircleShape@Walls"), kinds(doc));
        assertEquals(List.of("Walls"), names(doc.getShapeSpace().getLayers()));
        assertEquals("Walls", doc.getCurrentLayer().getName());
        assertEquals("Object Line", ((PrimitiveShape) AppFixture.shapes(doc).get(1)).getLineStyle().getName());
        assertEquals(List.of("Old Grid"), names((List<?>) doc.getGridsVariable().getValue()));
        assertEquals("Old Grid", doc.getGrid().m_Name);
        assertEquals(List.of("Old CS"), names((List<?>) doc.getCoordinateSystemsVariable().getValue()));
        assertEquals("Old CS", doc.getCoordinateSystem().getName());
        AppFixture.close(doc);
    }
}

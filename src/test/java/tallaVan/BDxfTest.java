/*
 * Round-trips shapes through the DXF export and import on the Tools menu and checks how the import
 * handles files it cannot fully read. Each test builds drawings through AppFixture, drives the
 * file choosers and message boxes with DialogSteps steps around a menu click, and then compares
 * the shape lists that AppFixture reads on the event thread. The files go under target/b-dxf,
 * which each test creates before writing to it.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.Segment;
import tallaVan.e2.SegmentType;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Tools > Export DXF... and Tools > Import DXF... */
public class BDxfTest {
    private static final File DIR = new File("target/b-dxf");

    /**
     * Import DXF opens its file chooser first, so the step that picks the file goes at index 0 and
     * the caller's steps follow in the order their dialogs are expected; with no extra steps the
     * array holds only the chooser step.
     */
    private static void importFile(DraftDocument doc, File file, List<String> messages, DialogSteps.Step... more) throws Exception {
        DialogSteps.Step[] steps = new DialogSteps.Step[more.length + 1];
        steps[0] = DialogSteps.chooseFile(file);
        System.arraycopy(more, 0, steps, 1, more.length);
        DialogSteps.withDialogs(() -> AppFixture.menuItem(doc, "Tools", "Import DXF...").doClick(), steps);
    }

    @Test
    public void exportedShapesComeBackOnTheirLayersAsOneUndoStep() throws Exception {
        // mkdirs returns false when the directory already exists, so its result is not checked;
        // deleting the old file lets the length check below prove that this export wrote it.
        DIR.mkdirs();
        File file = new File(DIR, "allkinds.dxf");
        file.delete();
        DraftDocument a = AppFixture.newDrawing();
        AppFixture.onEdt(() -> {
            LineStyle ls = a.getShapeSpace().getLineStyle(a.getLineStyle());
            Layer parts = new Layer("Parts", a.getShapeSpace());
            // One shape of each exported kind; the indices matter, since the text is cast at index
            // 7 and the layer choice below depends on whether an index is even.
            DraftShape[] shapes = {
                new LineShape(ls, new Point2d(10, 20), new Point2d(110, 60)),
                new LineShape(ls, new Point2d[] {new Point2d(0, 0), new Point2d(50, 0), new Point2d(50, 40)}, true, null, null),
                new CircleShape(ls, new Point2d(200, 100), 30),
                new ArcShape(ls, new Point2d(300, 100), 0.5, 2.0, 40, null, null),
                new EllipseShape(ls, new Point2d(100, 300), new Point2d(60, 20), new Point2d(-10, 30)),
                new EllipseArcShape(ls, new Point2d(300, 300), 0.3, 2.5, new Point2d(50, 0), new Point2d(0, 25)),
                new Spline(ls, new Segment[] {new Segment(0, 400, SegmentType.CUBIC_SEGMENT), new Segment(30, 450, SegmentType.CONTROL_POINT),
                    new Segment(60, 350, SegmentType.CONTROL_POINT), new Segment(90, 400, SegmentType.LINEAR_SEGMENT),
                    new Segment(150, 420, SegmentType.LINEAR_SEGMENT)}, false, null, null),
                new TextPrimitive(new Point2d(400, 500)),
                new ReferenceMark(new Point2d(450, 50), false)};
            ((TextPrimitive) shapes[7]).insertString("Hello DXF", "SansSerif", 12);
            // Even indices 0, 2, 4, 6 and 8 (the two-point line, the circle, the ellipse, the
            // spline and the reference mark) go on the Parts layer, and the rest pass null for the
            // layer, so the import must bring back two different layer names.
            for (int i = 0; i < shapes.length; i++)
                a.insertNewShape(null, i % 2 == 0 ? parts : null, shapes[i], false, false);
            a.markDirty("Shapes");
            return null;
        });
        // The export shows a file chooser and then its parameters dialog, whose OK must be pressed
        // before the file is written.
        DialogSteps.withDialogs(() -> AppFixture.menuItem(a, "Tools", "Export DXF...").doClick(),
            DialogSteps.chooseFile(file), DialogSteps.press("DXF Export Parameters", "OK"));
        assertTrue(file.length() > 0);

        DraftDocument b = AppFixture.newDrawing();
        List<String> messages = new ArrayList<String>();
        importFile(b, file, messages);
        assertEquals("nothing reported", 0, messages.size());
        // Both lists come in drawing order, so comparing by index needs the import to keep the
        // export's order.
        List<DraftShape> before = AppFixture.shapes(a), after = AppFixture.shapes(b);
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            DraftShape s = before.get(i), t = after.get(i);
            assertEquals(s.getClass(), t.getClass());
            assertEquals(s.getLayer().getName(), t.getLayer().getName());
            if (s instanceof TextPrimitive) {
                // Nine characters is exactly the length of "Hello DXF"; text is compared by
                // content and anchor position because its extents depend on font metrics.
                assertEquals("Hello DXF", ((TextPrimitive) t).getStyledDocument().getText(0, 9));
                assertEquals(((TextPrimitive) s).getPosition().distance(((TextPrimitive) t).getPosition()), 0, 1e-6);
                continue;
            }
            // The other shapes are compared by their untransformed bounding boxes, and the 0.01
            // tolerance absorbs the rounding of coordinates written out as text.
            Rectangle2d e = s.getExtents(new Transform2d(), false), f = t.getExtents(new Transform2d(), false);
            assertEquals(s + " x1", e.x1, f.x1, 0.01);
            assertEquals(s + " y1", e.y1, f.y1, 0.01);
            assertEquals(s + " x2", e.x2, f.x2, 0.01);
            assertEquals(s + " y2", e.y2, f.y2, 0.01);
        }
        // the whole import is one undo step
        AppFixture.onEdt(() -> {
            // A single Undo must remove every imported shape; if each shape were its own undo
            // step, shapes would remain and the count check would fail.
            AppFixture.menuItem(b, "Edit", "Undo").doClick();
            return null;
        });
        assertEquals(0, AppFixture.shapes(b).size());
        AppFixture.close(b);
        AppFixture.close(a);
    }

    @Test
    public void aMalformedFileIsReportedAndNothingIsAdded() throws Exception {
        DIR.mkdirs();
        File file = new File(DIR, "bad.dxf");
        // a good line, then a line whose end x is no number
        Files.write(file.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n1\n20\n1\n11\n5\n21\n5\n"
            + "0\nLINE\n8\n0\n10\n1\n20\n1\n11\nfive\n21\n5\n0\nENDSEC\n0\nEOF\n").getBytes("ISO-8859-1"));
        DraftDocument doc = AppFixture.newDrawing();
        List<String> messages = new ArrayList<String>();
        // The message box raised by the parse error is answered with OK and its text kept in
        // messages; no shape may be added, not even the first LINE, which is valid.
        importFile(doc, file, messages, DialogSteps.answer("OK", messages));
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("bad number 'five'"));
        assertEquals(0, AppFixture.shapes(doc).size());
        // a rational SPLINE (flag 4) with unequal weights comes in, its weights reported as dropped
        Files.write(file.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nSPLINE\n8\n0\n70\n4\n71\n1\n40\n0\n40\n0\n40\n1\n40\n1\n"
            + "10\n0\n20\n0\n41\n1\n10\n5\n20\n5\n41\n2\n0\nENDSEC\n0\nEOF\n").getBytes("ISO-8859-1"));
        // messages still holds the first report at index 0, so this import's warning is read at
        // index 1; unlike the bad number, the dropped weights do not stop the import, and the one
        // spline is added.
        importFile(doc, file, messages, DialogSteps.answer("OK", messages));
        assertTrue(messages.get(1), messages.get(1).contains("rational SPLINE (drawn without weights)"));
        assertEquals(1, AppFixture.shapes(doc).size());
        AppFixture.close(doc);
    }
}

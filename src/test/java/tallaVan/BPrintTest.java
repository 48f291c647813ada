/*
 * Exercises printing from the File and Settings menus: the Print Setup and Drawing Size dialogs,
 * printing with and without a print service, and the page image that the document's printer draws.
 * A lookup registered once for the class decides which print service the application sees, through
 * the volatile m_Printer field; only the preview test sets it, and it always clears it again.
 * Dialog fields are filled with type, which commits each entry as Enter would, and the tests then
 * read the document's print rectangle and print setup to see what the dialogs changed.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jApp.DocumentWindow;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Unit;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

/** Print Setup, Print, Drawing Size. */
public class BPrintTest {
    /**
     * One millimetre in the unit that Unit.MM converts to; it turns the expected sizes in
     * millimetres into drawing coordinates.
     */
    private static final double MM = Unit.MM.convertFrom(1);

    // types text into the dialog's n-th entry field and commits it as Enter does
    private static void type(Dialog d, int n, String text) {
        // n counts entry fields in the depth-first order in which findAll walks the dialog's
        // component tree, so index 0 is the first field found, not necessarily the first one on
        // screen.
        JTextField field = AppFixture.findAll(d, JTextField.class).get(n);
        field.setText(text);
        // postActionEvent fires the field's action listeners, which is what makes the dialog read
        // and check the new text; setText alone would leave it uncommitted.
        field.postActionEvent();
    }

    @Test
    public void printSetupSetsScalingAndCropping() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        List<String> seen = new ArrayList<String>();
        DialogSteps.withDialogs(() -> AppFixture.menuItem(doc, "File", "Print Setup...").doClick(), d -> {
            if (!"Print Setup".equals(d.getTitle()))
                return false;
            type(d, 0, "abc");  // no number: refused, the field shows the old value again
            seen.add(AppFixture.findAll(d, JTextField.class).get(0).getText());
            type(d, 0, "50");
            type(d, 1, "20");
            AppFixture.first(d, JComboBox.class).setSelectedIndex(1);
            DialogSteps.button(d, "OK").doClick();
            return true;
        });
        // After the refused "abc" the scale field showed 100 again, its value before the test; the
        // typed 50 is a percentage, read back as the factor 0.5.
        assertEquals("100", seen.get(0));
        assertEquals(0.5, doc.m_PrintSetupDialog.getPrintScaling(), 1e-9);
        assertEquals(1, doc.m_PrintSetupDialog.getCropMode());
        // The 20 typed into the second field comes back as the print rectangle's left edge at 20
        // mm; the test also expects a top edge at 10 mm and a right edge at 200 mm.
        Rectangle2d r = doc.getPrintRectangle();
        assertEquals(20 * MM, r.x1, 1e-6);
        assertEquals(10 * MM, r.y1, 1e-6);
        assertEquals(200 * MM, r.x2, 1e-6);
        AppFixture.close(doc);
    }

    @Test
    public void printWithoutAPrinterFailsCleanlyAndThePageHoldsTheDrawing() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        DialogSteps.line(doc, 100, 100, 300, 100);
        List<String> messages = new ArrayList<String>();
        // With m_Printer null the registered lookup offers no service, and Print One is expected
        // to report this in a message box rather than fail.
        DialogSteps.withDialogs(() -> AppFixture.menuItem(doc, "File", "Print One").doClick(), DialogSteps.answer("OK", messages));
        assertEquals("Could not print:\nNo printer was found.", messages.get(0));

        // the page the configured printer draws: 100 % scale, the sheet less 10 mm margins
        Field f = DraftDocument.class.getDeclaredField("m_Printer");
        // The printer is a private field of DraftDocument, so reflection reads it in order to
        // render a page without any print service.
        f.setAccessible(true);
        DraftPrinter printer = (DraftPrinter) f.get(doc);
        PageFormat page = new PageFormat();
        // The image is as large as the default PageFormat in points and is painted white first, so
        // any pixel that is not white later is ink from the drawing.
        BufferedImage image = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        assertEquals(Printable.PAGE_EXISTS, (int) AppFixture.onEdt(() -> printer.print(g, page, 0)));
        g.dispose();
        // The test expects the sheet to span four pages of this PageFormat at 100 % scale.
        assertEquals(4, printer.getNumberOfPages(page));
        // The test assumes that at 100 % drawing units land one to one on page points, shifted by
        // the imageable origin and less the 10 mm margin; x picks the middle of the line, which
        // runs from 100 to 300, and y its height of 100, rounded to the nearest pixel row.
        int x = (int) (page.getImageableX() + 200 - 10 * MM), y = (int) Math.round(page.getImageableY() + 100 - 10 * MM);
        // (the line's width and colour follow the preferences other tests may have changed)
        boolean inked = false;
        // Five rows, from y-2 to y+2, are checked so that a line of any width or colour still
        // counts.
        for (int i = -2; i <= 2; i++)
            inked |= image.getRGB(x, y + i) != Color.WHITE.getRGB();
        assertTrue("line printed", inked);
        // A pixel 20 rows below the line must stay white, which shows that the page is not simply
        // covered in ink.
        assertEquals("nothing beside it", Color.WHITE.getRGB(), image.getRGB(x, y + 20));
        AppFixture.close(doc);
    }

    // the printer the print lookup offers while a test sets it; none otherwise
    private static volatile PrintService m_Printer;

    static {
        // Registered once when the class loads; each lookup method answers from m_Printer, so
        // while it is null the application sees an empty list and no default service.
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            public PrintService getDefaultPrintService() {
                return m_Printer;
            }

            public PrintService[] getPrintServices() {
                return m_Printer == null ? new PrintService[0] : new PrintService[] {m_Printer};
            }

            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                return getPrintServices();
            }

            // No multi-document service is ever offered.
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                return new MultiDocPrintService[0];
            }
        });
    }

    @Test
    public void thePreviewTakesClicksWhilePrintingRuns() throws Exception {
        // a PostScript stream stands in for a printer
        m_Printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE,
            "application/postscript")[0].getPrintService(new ByteArrayOutputStream());
        DraftDocument doc = AppFixture.newDrawing();
        try {
            // Names the stream service as the document's selected print service, so Print One
            // prints to it.
            doc.getVariables().get("XAPP_SELECTED_PRINT_SERVICE").setValue(m_Printer.getName());
            // Print One with the preview (Print Setup's default); the preview's Cancel is pressed as the mouse does
            DialogSteps.withDialogs(() -> AppFixture.menuItem(doc, "File", "Print One").doClick(), d -> {
                AbstractButton cancel = DialogSteps.button(d, "Cancel");
                if (!"Print Preview".equals(d.getTitle()) || cancel == null)
                    return false;
                // The press and the release are posted to the system event queue, as a mouse would
                // send them, rather than calling doClick, so the preview's Cancel is handled
                // through the event queue while printing runs; the point 5, 5 lies inside the
                // button.
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(cancel, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                return true;
            });
        } finally {
            // Cleared in finally so that later tests, which expect no printer, see the empty
            // lookup even when this test fails.
            m_Printer = null;
            AppFixture.close(doc);
        }
    }

    @Test
    public void drawingSizeSetsThePrintRectangleAndTheFirstZoom() throws Exception {
        DraftDocument doc = AppFixture.newDrawing();
        DialogSteps.withDialogs(() -> AppFixture.menuItem(doc, "Settings", "Drawing Size...").doClick(), d -> {
            if (!"Drawing Size".equals(d.getTitle()))
                return false;
            // Sheet width 1000 and height 500, in millimetres, as the checks below show.
            type(d, 0, "1000");
            type(d, 1, "500");
            DialogSteps.button(d, "OK").doClick();
            return true;
        });
        Rectangle2d r = doc.getPrintRectangle();
        // The print rectangle ends 10 mm inside the sheet: 1000 mm less 10 gives 990, and 500 mm
        // less 10 gives 490.
        assertEquals(990 * MM, r.x2, 1e-6);
        assertEquals(490 * MM, r.y2, 1e-6);
        // closed with the window's close control: the typed width is dropped
        DialogSteps.withDialogs(() -> AppFixture.menuItem(doc, "Settings", "Drawing Size...").doClick(), d -> {
            if (!"Drawing Size".equals(d.getTitle()))
                return false;
            type(d, 0, "2000");
            // WINDOW_CLOSING is dispatched straight to the dialog, as its close control would send
            // it, and the typed 2000 must be dropped, leaving the right edge at 990 mm.
            d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
            return true;
        });
        assertEquals(990 * MM, doc.getPrintRectangle().x2, 1e-6);
        // a window opened now shows the whole sheet, centred
        DocumentWindow w = AppFixture.onEdt(() -> {
            // createWindows adds a window to the document's list, so the new one is read with
            // getLast.
            doc.createWindows();
            doc.getWindows().getLast().setVisible(true);
            return doc.getWindows().getLast();
        });
        DraftView view = (DraftView) w.getViews().getFirst();
        Point a = AppFixture.onEdt(() -> view.worldToView(new Point2d(0, 0)));
        Point b = AppFixture.onEdt(() -> view.worldToView(new Point2d(1000 * MM, 500 * MM)));
        // Both corners of the 1000 by 500 mm sheet must map inside the view, and its centre must
        // sit at half of each size, 500 mm and 250 mm.
        assertTrue(a.x >= 0 && a.y >= 0 && b.x <= view.getWidth() && b.y <= view.getHeight());
        assertEquals(500 * MM, view.getCenter().x, 1e-6);
        assertEquals(250 * MM, view.getCenter().y, 1e-6);
        // The extra window is closed first, before close is called for the document itself.
        AppFixture.onEdt(() -> doc.tryCloseWindow(w));
        AppFixture.close(doc);
    }
}

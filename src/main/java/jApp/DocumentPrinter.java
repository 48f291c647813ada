package jApp;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints a document page by page; the base prints one blank page. Subclasses draw
 * their document in print() and say how many pages it takes.
 */
public class DocumentPrinter implements Printable {
    protected ProgressDialog m_ProgressDialog;

    public void setProgressDialog(ProgressDialog progressDialog) {
        m_ProgressDialog = progressDialog;
    }

    public int getNumberOfPages(PageFormat pageFormat) {
        return 1;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        if (pageIndex >= getNumberOfPages(pageFormat))
            return NO_SUCH_PAGE;
        if (m_ProgressDialog != null)
            m_ProgressDialog.setNote("Printing page " + (pageIndex + 1) + "...");
        return PAGE_EXISTS;
    }
}

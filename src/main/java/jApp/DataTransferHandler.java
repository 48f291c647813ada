package jApp;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Moves a document's data to and from the clipboard. Subclasses make the
 * Transferable and import it.
 */
public class DataTransferHandler {

    /** The handler of the view's document. */
    public static DataTransferHandler getDataTransferHandler(DocumentView view) {
        return view.getDocument().getDataTransferHandler();
    }

    /** The data to copy; component and e are null when copying to the clipboard. */
    protected Transferable createTransferable(JComponent component, MouseEvent e) {
        return null;
    }

    /** Imports the data; target and location are null when pasting from the clipboard. */
    protected boolean importData(Transferable transferable, JComponent target, Point location)
            throws UnsupportedFlavorException, IOException {
        return false;
    }

    protected boolean canImport(JComponent target, DataFlavor[] flavors) {
        return false;
    }
}

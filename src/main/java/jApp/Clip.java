/*
 * Wraps one object as a Transferable in a single flavor. The constructor fixes both, the flavor
 * list holds only that flavor, and getTransferData returns the same object only for an equal
 * flavor.
 */
package jApp;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** Clipboard contents: one object in one flavor. */
public class Clip implements Transferable {
    private final DataFlavor m_Flavor;
    private final Object m_Data;

    public Clip(DataFlavor flavor, Object data) {
        m_Flavor = flavor;
        m_Data = data;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new array on each call, so a caller changing it cannot alter the stored flavor.
        return new DataFlavor[] {m_Flavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return m_Flavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return m_Data;
    }
}

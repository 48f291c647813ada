package jApp;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A document's clipboard: stands for the system clipboard and lets the document tell
 * its flavor listeners to look again, e.g. when a window is activated after another
 * program changed the system clipboard.
 */
public class ProxyClipboard extends Clipboard {
    private final Clipboard m_Clipboard;

    public ProxyClipboard() {
        super("ProxyClipboard");
        m_Clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        m_Clipboard.addFlavorListener(new FlavorListener() {
            @Override
            public void flavorsChanged(FlavorEvent e) {
                fireFlavorsChanged();
            }
        });
    }

    @Override
    public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
        m_Clipboard.setContents(contents, owner);
        fireFlavorsChanged();
    }

    @Override
    public synchronized Transferable getContents(Object requestor) {
        return m_Clipboard.getContents(requestor);
    }

    @Override
    public DataFlavor[] getAvailableDataFlavors() {
        return m_Clipboard.getAvailableDataFlavors();
    }

    @Override
    public boolean isDataFlavorAvailable(DataFlavor flavor) {
        return m_Clipboard.isDataFlavorAvailable(flavor);
    }

    @Override
    public Object getData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return m_Clipboard.getData(flavor);
    }

    /** Tells the flavor listeners that the available flavors may have changed. */
    public void fireFlavorsChanged() {
        FlavorEvent event = new FlavorEvent(this);
        for (FlavorListener listener : getFlavorListeners())
            listener.flavorsChanged(event);
    }
}

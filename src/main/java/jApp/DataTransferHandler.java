package jApp;

import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collections;

import javax.swing.JComponent;

/**
 * Moves a document's data to and from the clipboard and by drag and drop
 * between document views. Subclasses make the Transferable and import it.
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

    /** Called after the data was moved (not copied) to a drop target. */
    protected void removeDataFromSource(JComponent source, DragSourceDropEvent dsde) {
    }

    protected void startDrag(DragSource source, DragGestureEvent event, Transferable transferable,
            DragSourceListener listener) {
        source.startDrag(event, DragSource.DefaultMoveDrop, transferable, listener);
    }

    /** Starts dragging the data of createTransferable out of the view that got the mouse event. */
    public void startDrag(MouseEvent e) {
        final JComponent view = (JComponent) e.getSource();
        Transferable transferable = createTransferable(view, e);
        if (transferable == null)
            return;
        installDropTargets();
        DragSource source = DragSource.getDefaultDragSource();
        // a recognizer that listens to nothing: the drag is started from here
        DragGestureRecognizer recognizer = new DragGestureRecognizer(source, view, DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            protected void registerListeners() {
            }

            @Override
            protected void unregisterListeners() {
            }
        };
        DragGestureEvent event = new DragGestureEvent(recognizer, DnDConstants.ACTION_MOVE, e.getPoint(),
                Collections.singletonList(e));
        startDrag(source, event, transferable, new DragSourceAdapter() {
            @Override
            public void dragDropEnd(DragSourceDropEvent dsde) {
                if (dsde.getDropSuccess() && dsde.getDropAction() == DnDConstants.ACTION_MOVE)
                    removeDataFromSource(view, dsde);
            }
        });
    }

    /** Makes every open document view a drop target for its document's handler. */
    private static void installDropTargets() {
        for (Frame frame : Frame.getFrames()) {
            if (!(frame instanceof DocumentWindow) || !frame.isDisplayable())
                continue;
            for (DocumentView view : ((DocumentWindow) frame).getViews())
                if (view.getDropTarget() == null)
                    new DropTarget(view, DnDConstants.ACTION_COPY_OR_MOVE, new ViewDropListener(view), true);
        }
    }

    private static class ViewDropListener extends DropTargetAdapter {
        private final DocumentView m_View;

        ViewDropListener(DocumentView view) {
            m_View = view;
        }

        private DataTransferHandler handler(DataFlavor[] flavors) {
            DataTransferHandler handler = m_View.getDocument() == null ? null : getDataTransferHandler(m_View);
            return handler != null && handler.canImport(m_View, flavors) ? handler : null;
        }

        @Override
        public void dragEnter(DropTargetDragEvent e) {
            dragOver(e);
        }

        @Override
        public void dragOver(DropTargetDragEvent e) {
            if (handler(e.getCurrentDataFlavors()) != null)
                e.acceptDrag(e.getDropAction());
            else
                e.rejectDrag();
        }

        @Override
        public void drop(DropTargetDropEvent e) {
            DataTransferHandler handler = handler(e.getCurrentDataFlavors());
            if (handler == null) {
                e.rejectDrop();
                return;
            }
            e.acceptDrop(e.getDropAction());
            boolean done = false;
            try {
                done = handler.importData(e.getTransferable(), m_View, e.getLocation());
            } catch (UnsupportedFlavorException | IOException x) {
                x.printStackTrace();
            }
            e.dropComplete(done);
        }
    }
}

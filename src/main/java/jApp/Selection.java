package jApp;

import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

/** The selected objects of a document. */
public interface Selection<T extends Selectable> extends Iterable<T> {
    void add(Selectable x);

    void remove(Selectable x);

    boolean contains(Selectable x);

    void clear();

    boolean isEmpty();

    /** The selected objects, in selection order. */
    List<T> getSelected();

    /** Makes the given objects the selection. */
    void restoreSelection(List<T> list);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    /** Tells the change listeners that the selection has changed. */
    void fireSelectionChangedEvent();

    void addItemsToRightClick(JPopupMenu popupMenu);
}

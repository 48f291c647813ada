package jApp;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Undo history of a document. Callers bracket each change of an object with
 * aboutToChange(x) and hasChanged(x); markDirty(name) closes the recorded
 * changes into one named undo step. A state is a shallow copy of the object's
 * own fields (arrays copied one level), so objects that are changed in place
 * must be bracketed themselves. Undo and redo put the states back into the
 * same objects and call UndoableInterface.stateRestored on them.
 */
public class Undoer {
    private static final Map<Class<?>, Field[]> FIELDS = new HashMap<>();

    private final Selection m_Selection;
    private final int m_Depth;
    private final LinkedList<Step> m_Undo = new LinkedList<>();
    private final LinkedList<Step> m_Redo = new LinkedList<>();
    private final EventListenerList m_Listeners = new EventListenerList();
    private Step m_Open = new Step();
    private boolean m_Dirty;

    /** One undo step: the states before and after of every recorded object. */
    private static class Step {
        final Map<Object, Object[]> m_Before = new IdentityHashMap<>();
        final Map<Object, Object[]> m_After = new IdentityHashMap<>();
        final List<Object> m_Objects = new ArrayList<>();
        List<?> m_SelectionBefore;
        List<?> m_SelectionAfter;
        String m_Name;
    }

    /** @param depth the number of undo steps kept */
    public Undoer(Selection selection, int depth) {
        m_Selection = selection;
        m_Depth = depth;
    }

    public void aboutToChange(Object x) {
        if (x == null || m_Open.m_Before.containsKey(x))
            return;
        if (m_Open.m_Objects.isEmpty() && m_Selection != null)
            m_Open.m_SelectionBefore = m_Selection.getSelected();
        m_Open.m_Objects.add(x);
        m_Open.m_Before.put(x, capture(x));
    }

    public void hasChanged(Object x) {
        if (x != null && m_Open.m_Before.containsKey(x))
            m_Open.m_After.put(x, capture(x));
    }

    /** Closes the changes recorded since the last step into an undo step named message. */
    public void markDirty(String message) {
        Step step = m_Open;
        if (!step.m_Objects.isEmpty()) {
            m_Open = new Step();
            for (Object x : step.m_Objects)
                if (!step.m_After.containsKey(x))
                    step.m_After.put(x, capture(x));
            if (m_Selection != null)
                step.m_SelectionAfter = m_Selection.getSelected();
            step.m_Name = message;
            m_Undo.addLast(step);
            while (m_Undo.size() > m_Depth)
                m_Undo.removeFirst();
            m_Redo.clear();
        }
        m_Dirty = true;
        fireStateChanged();
    }

    /** Runs the task and makes its changes one undo step. */
    public void execute(UndoableTask task) {
        task.run();
        markDirty(task.getName());
    }

    public void undo() {
        if (!m_Undo.isEmpty())
            restore(m_Undo.removeLast(), m_Redo, false);
    }

    public void redo() {
        if (!m_Redo.isEmpty())
            restore(m_Redo.removeLast(), m_Undo, true);
    }

    public boolean isDirty() {
        return m_Dirty;
    }

    /** Forgets the history and marks the document as not dirty (after open and save). */
    public void clear() {
        m_Undo.clear();
        m_Redo.clear();
        m_Open = new Step();
        m_Dirty = false;
        fireStateChanged();
    }

    public void addChangeListener(ChangeListener listener) {
        m_Listeners.add(ChangeListener.class, listener);
    }

    /** The Edit menu's Undo action, named after the step it undoes. */
    public Action createUndoAction(String name, Icon icon, KeyStroke key) {
        return new StepAction(name, icon, key, false);
    }

    /** The Edit menu's Redo action, named after the step it redoes. */
    public Action createRedoAction(String name, Icon icon, KeyStroke key) {
        return new StepAction(name, icon, key, true);
    }

    private class StepAction extends AbstractAction implements ChangeListener {
        private final String m_BaseName;
        private final boolean m_IsRedo;

        StepAction(String name, Icon icon, KeyStroke key, boolean redo) {
            super(name, icon);
            m_BaseName = name;
            m_IsRedo = redo;
            putValue(ACCELERATOR_KEY, key);
            addChangeListener(this);
            stateChanged(null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (m_IsRedo)
                redo();
            else
                undo();
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            LinkedList<Step> steps = m_IsRedo ? m_Redo : m_Undo;
            String step = steps.isEmpty() ? null : steps.getLast().m_Name;
            putValue(NAME, step == null || step.isEmpty() ? m_BaseName : m_BaseName + " " + step);
            setEnabled(!steps.isEmpty());
        }
    }

    /** Puts the states before (or after) the step back and moves the step to the other list. */
    @SuppressWarnings("unchecked")
    private void restore(Step step, LinkedList<Step> other, boolean after) {
        other.addLast(step);
        Map<Object, Object[]> states = after ? step.m_After : step.m_Before;
        List<?> selection = after ? step.m_SelectionAfter : step.m_SelectionBefore;
        m_Open = new Step();
        for (Object x : step.m_Objects)
            put(x, states.get(x));
        for (Object x : step.m_Objects)
            if (x instanceof UndoableInterface)
                ((UndoableInterface) x).stateRestored();
        if (m_Selection != null && selection != null) {
            m_Selection.restoreSelection(new ArrayList<>(selection));
            m_Selection.fireSelectionChangedEvent();
        }
        m_Dirty = true;
        fireStateChanged();
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : m_Listeners.getListeners(ChangeListener.class))
            listener.stateChanged(event);
    }

    private static Object[] capture(Object x) {
        Field[] fields = fields(x.getClass());
        Object[] state = new Object[fields.length + 1];
        try {
            for (int i = 0; i < fields.length; i++)
                state[i] = copy(fields[i].get(x));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // the matrix of a transform lives in java.desktop fields, out of reflection's reach
        if (x instanceof AffineTransform)
            state[fields.length] = new AffineTransform((AffineTransform) x);
        return state;
    }

    private static void put(Object x, Object[] state) {
        Field[] fields = fields(x.getClass());
        try {
            for (int i = 0; i < fields.length; i++)
                fields[i].set(x, copy(state[i]));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (x instanceof AffineTransform)
            ((AffineTransform) x).setTransform((AffineTransform) state[fields.length]);
    }

    /** Arrays are copied so that changes made in place don't reach the recorded state. */
    private static Object copy(Object value) {
        if (value == null || !value.getClass().isArray())
            return value;
        int n = Array.getLength(value);
        Object copy = Array.newInstance(value.getClass().getComponentType(), n);
        System.arraycopy(value, 0, copy, 0, n);
        return copy;
    }

    /** The non-static, non-final fields of the class and its superclasses outside the JDK. */
    private static synchronized Field[] fields(Class<?> c) {
        Field[] fields = FIELDS.get(c);
        if (fields == null) {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && !k.getModule().isNamed(); k = k.getSuperclass())
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isFinal(m))
                        continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            fields = list.toArray(new Field[0]);
            FIELDS.put(c, fields);
        }
        return fields;
    }
}

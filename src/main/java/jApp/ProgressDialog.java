/*
 * Runs a task on its own thread while a modal dialog shows its progress, and keeps the
 * constructing thread in the constructor until the dialog is hidden. The task reports through
 * setNote, setProgress, setMaxProgres and setIndeterminate, which only store volatile fields. A
 * Swing timer copies those fields into the label and bar every 100 ms. Closing, whether because
 * the task ended or Cancel was pressed, hides the dialog on the event thread, and that lets the
 * constructor go on.
 */
package jApp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Runs a LongTask on a worker thread behind a modal progress dialog. The constructor
 * returns when the task is done; the task's result (usually an Exception it caught)
 * stays available through getResult.
 */
public class ProgressDialog {
    /**
     * The bar always spans 0 to 1000, so any long maximum is shown as a fraction of that range.
     */
    private static final int BAR_MAX = 1000;

    /** Work done behind the dialog; run on a worker thread. */
    public static abstract class LongTask {
        public abstract void run(ProgressDialog progress);
    }

    private JDialog m_Dialog;
    private JProgressBar m_Bar;
    private JLabel m_NoteLabel;
    private Timer m_Timer;
    private final Thread m_Thread;

    /**
     * These fields are written by the task's thread and read by the timer on the event thread,
     * hence volatile.
     */
    private volatile String m_Note;
    private volatile long m_Max;
    private volatile int m_Progress;
    private volatile boolean m_Indeterminate;
    private volatile boolean m_Cancelled;
    private volatile Object m_Result;

    /** cancelable offers a Cancel button, which interrupts the task. */
    public ProgressDialog(Frame owner, int max, boolean indeterminate, boolean cancelable, String title, String note, final LongTask task) {
        m_Max = max;
        m_Note = note;
        m_Indeterminate = indeterminate;
        createDialog(owner, cancelable, title);
        // The thread is only created here; windowOpened starts it once the modal dialog is
        // showing.
        m_Thread = new Thread(title) {
            public void run() {
                try {
                    task.run(ProgressDialog.this);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    setResult(e);
                } finally {
                    close();
                }
            }
        };
        try {
            m_Timer.start();
            // The dialog is modal, so this call returns only after close() has hidden it.
            m_Dialog.setVisible(true);
            m_Timer.stop();
            m_Dialog.dispose();
            // After Cancel the constructor does not wait for the task, which may still be running.
            // Otherwise join ensures the task has finished and set any result before getResult is
            // read.
            if (!m_Cancelled)
                m_Thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void createDialog(Frame owner, boolean cancelable, String title) {
        m_Dialog = new JDialog(owner, title, true);
        m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // A single space keeps the label's height when there is no note.
        m_NoteLabel = new JLabel(m_Note == null || m_Note.isEmpty() ? " " : m_Note);
        m_Bar = new JProgressBar(0, BAR_MAX);
        m_Bar.setIndeterminate(m_Indeterminate);
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(m_NoteLabel, BorderLayout.NORTH);
        panel.add(m_Bar, BorderLayout.CENTER);
        if (cancelable) {
            panel.add(new JButton(new AbstractAction("Cancel") {
                public void actionPerformed(ActionEvent e) {
                    m_Cancelled = true;
                    // Interrupting only asks the task to stop; the task has to check its interrupt
                    // status itself.
                    m_Thread.interrupt();
                    close();
                }
            }), BorderLayout.EAST);
        }
        m_Dialog.getContentPane().add(panel);
        m_Dialog.pack();
        // The dialog is at least 360 pixels wide, so a short note doesn't shrink the bar.
        m_Dialog.setSize(Math.max(360, m_Dialog.getWidth()), m_Dialog.getHeight());
        Application.centerWindow(m_Dialog);
        // the task starts once the dialog is open, so that the dialogs it opens come later and are not blocked
        m_Dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                m_Thread.start();
            }
        });
        m_Timer = new Timer(100, new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDialog();
            }
        });
    }

    private void updateDialog() {
        m_NoteLabel.setText(m_Note == null || m_Note.isEmpty() ? " " : m_Note);
        m_Bar.setIndeterminate(m_Indeterminate);
        long max = m_Max;
        // Progress is scaled to the bar: 250 of 500 gives 500 of 1000. The long product avoids int
        // overflow, a maximum of 0 or less shows 0, and progress beyond the maximum stops at 1000.
        m_Bar.setValue(max <= 0 ? 0 : (int) Math.min(BAR_MAX, BAR_MAX * (long) m_Progress / max));
    }

    /** Hides the dialog; the constructor then returns once the task has ended. */
    public void close() {
        // Hiding is queued on the event thread because close is called from the task's thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                m_Dialog.setVisible(false);
            }
        });
    }

    public JDialog getDialog() {
        return m_Dialog;
    }

    public int getProgress() {
        return m_Progress;
    }

    public void setProgress(int progress) {
        m_Progress = progress;
    }

    public void setMaxProgres(long max) {
        m_Max = max;
    }

    public void setIndeterminate(boolean indeterminate) {
        m_Indeterminate = indeterminate;
    }

    public void setNote(String note) {
        m_Note = note;
    }

    public Object getResult() {
        return m_Result;
    }

    public void setResult(Object result) {
        m_Result = result;
    }
}

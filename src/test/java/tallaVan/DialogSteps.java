package tallaVan;

import jApp.Point2d;

import tallaVan.e2.LineShape;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/** Shared steps of the shell, file, edit and view tests: lines, menu items and actions whose modal dialogs the test answers. */
final class DialogSteps {
    private DialogSteps() {
    }

    /** A line on the current layer, added as one undo step. */
    static LineShape line(DraftDocument doc, double x1, double y1, double x2, double y2) throws Exception {
        return AppFixture.onEdt(() -> {
            LineShape line = new LineShape(doc.getShapeSpace().getLineStyle(doc.getLineStyle()), new Point2d(x1, y1), new Point2d(x2, y2));
            doc.insertNewShape("Line", null, line, false, false);
            return line;
        });
    }

    /** Handles one dialog that the code under test opens; false if the dialog is not the expected one. */
    interface Step {
        boolean handle(Dialog dialog) throws Exception;
    }

    /** A step pressing the button named answer of a message box; the box's message is added to messages. */
    static Step answer(String answer, List<String> messages) {
        return d -> {
            JOptionPane pane = AppFixture.first(d, JOptionPane.class);
            AbstractButton b = button(d, answer);
            if (pane == null || b == null)
                return false;
            // The message is recorded only when this step matches, before the click closes the
            // box.
            messages.add(String.valueOf(pane.getMessage()));
            b.doClick();
            return true;
        };
    }

    /** A step choosing a file in a file chooser. */
    static Step chooseFile(File file) {
        return d -> {
            JFileChooser chooser = AppFixture.first(d, JFileChooser.class);
            if (chooser == null)
                return false;
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return true;
        };
    }

    /** A step pressing a button of a dialog whose title is title. */
    static Step press(String title, String button) {
        return d -> {
            AbstractButton b = button(d, button);
            if (!title.equals(d.getTitle()) || b == null)
                return false;
            b.doClick();
            return true;
        };
    }

    /** A step pressing the showing button with the text. */
    static Step press(String text) {
        return d -> {
            for (AbstractButton b : AppFixture.findAll(d, AbstractButton.class))
                if (text.equals(b.getText()) && b.isShowing()) {
                    // doClick(0) presses without the default hold time.
                    b.doClick(0);
                    return true;
                }
            return false;
        };
    }

    /** Clicks the menu item with the text on the event thread and handles the dialogs it opens with the steps. */
    static void click(DraftDocument doc, String text, Step... steps) throws Exception {
        // The item is looked up on the event thread but clicked inside withDialogs, so its dialogs
        // get answered.
        JMenuItem menuItem = AppFixture.onEdt(() -> AppFixture.item(doc, text));
        withDialogs(() -> menuItem.doClick(0), steps);
    }

    /**
     * Runs code on the event thread and handles the dialogs it opens (also after it ended),
     * one step each, in order. Fails if a step's dialog did not come.
     */
    static void withDialogs(Runnable code, Step... steps) throws Exception {
        // The code runs later on the event thread, so this thread stays free to answer the modal
        // dialogs it opens. A modal dialog keeps code.run from returning until it closes.
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                code.run();
            } finally {
                // This counts down in finally, so a failing action still ends the wait. Its
                // exception goes to the event thread, not to this caller.
                done.countDown();
            }
        });
        int next = 0;
        long end = System.currentTimeMillis() + 30000;
        // Each turn waits up to 50 ms for the action. The loop also goes on after the action ended
        // while steps remain, all within 30 s.
        while ((!done.await(50, TimeUnit.MILLISECONDS) || next < steps.length) && System.currentTimeMillis() < end) {
            if (next == steps.length)
                continue;
            Step step = steps[next];
            // Each step is tried against every showing dialog. One that fits none leaves next
            // unchanged, and the same step is tried again on the next turn.
            if (AppFixture.onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && step.handle((Dialog) w))
                        return true;
                return false;
            }))
                next++;
        }
        // This is checked first, so an action still blocked reports that instead of a missing
        // dialog.
        if (done.getCount() > 0)
            throw new AssertionError("the action did not end");
        if (next < steps.length)
            throw new AssertionError("dialog " + (next + 1) + " of " + steps.length + " did not open");
    }

    /**
     * This returns the first button anywhere under c with exactly this text, showing or not; null
     * if none.
     */
    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : AppFixture.findAll(c, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        return null;
    }
}
